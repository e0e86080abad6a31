/*
 * Schedules a local notification as a wake-up alarm. The manager keeps the activity that built it
 * and that activity's application context; notify packs every notification field and the
 * activity's class name into an intent for AlarmIntentService and hands it to the alarm service as
 * a pending broadcast. The static freContextInstance is set when a LocalNotificationContext is
 * constructed and cleared on its dispose.
 */
package net.norlarel.ane.localnoti;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalNotificationManager {

	public static LocalNotificationContext freContextInstance;

	Context androidActivity;
	Context androidContext;

	public LocalNotificationManager(Context activity) {
		androidActivity = activity;
		// The application context, not the activity, builds the intent and pending intent and
		// fetches the alarm service.
		androidContext = activity.getApplicationContext();
	}

	/**
	 * Schedules the alarm broadcast that AlarmIntentService turns into the notification. The
	 * request code is the code's hash, so a later call with the same code replaces the alarm.
	 */
	public void notify(String code, long fireTime, String title, String body, String alertLabel,
			int numberAnnotation, String actionData) {
		Intent intent = new Intent(androidContext, AlarmIntentService.class);
		intent.putExtra(AlarmIntentService.NOTIFICATION_CODE_KEY, code);
		intent.putExtra(AlarmIntentService.TITLE, title);
		intent.putExtra(AlarmIntentService.BODY, body);
		intent.putExtra(AlarmIntentService.ALERT_LABEL, alertLabel);
		intent.putExtra(AlarmIntentService.NUMBER_ANNOTATION, numberAnnotation);
		intent.putExtra(AlarmIntentService.ACTION_DATA_KEY, actionData);
		intent.putExtra(AlarmIntentService.MAIN_ACTIVITY_CLASS_NAME_KEY, androidActivity.getClass().getName());

		// Java string hashes can collide, as "Aa" and "BB" both give 2112, so two such codes share
		// one pending intent and overwrite each other's extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(androidContext, code.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) androidContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, pendingIntent);
	}
}
