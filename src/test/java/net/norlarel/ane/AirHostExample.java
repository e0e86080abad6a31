/*
 * Plays the AIR runtime's part for both extensions under Robolectric and prints what happens
 * instead of asserting it. load initializes an extension, makes its context, hands it the activity
 * and calls "create". The run then registers for push and prints the status events, delivers a
 * push message while the app counts as in the background and prints the posted notification, and
 * finally schedules a local notification, fires its alarm at once and prints that notification and
 * the local context's events.
 */
package net.norlarel.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import net.norlarel.ane.localnoti.Extension;
import net.norlarel.ane.push.GcmBroadcastReceiver;
import net.norlarel.ane.push.GcmExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The start: does the AIR runtime's part for both extensions under Robolectric, runs their jobs and
 * prints each status event and each posted notification. Run with: mvn test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {
	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext push = load(new GcmExtension(), activity);
		FREContext local = load(new Extension(), activity);

		call(push, "register", FREObject.newObject("1234"));
		printEvents(push);

		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty running-process list makes the app count as in the background, the case in
		// which a message is posted as a notification rather than dispatched as an event.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		System.out.println("app in the background; a GCM message arrives");
		// The explicit component routes the broadcast to GcmBroadcastReceiver; without a
		// message_type extra it is read as an ordinary message.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setComponent(new ComponentName(app, GcmBroadcastReceiver.class))
				.putExtra("title", "Sale").putExtra("alert", "Half price today").putExtra("code", "sale"));
		// Runs the queued main-looper work so the notification exists before it is read back.
		ShadowLooper.idleMainLooper();
		printNotification("sale");

		// The fire time travels as a double, as an ActionScript number would, and notify casts it
		// back to long; 60000 ms puts it one minute ahead.
		call(local, "notify", FREObject.newObject("reminder"),
				FREObject.newObject((double) System.currentTimeMillis() + 60000), FREObject.newObject("Reminder"),
				FREObject.newObject("Your daily bonus is ready"), FREObject.newObject("Bonus!"),
				FREObject.newObject(1), FREObject.newObject("bonus"));
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		System.out.println("local notification scheduled one minute ahead; its alarm fires");
		// Sends the alarm's pending intent now instead of waiting out the minute.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		printNotification("reminder");
		printEvents(local);
	}

	private FREContext load(FREExtension extension, Activity activity) {
		extension.initialize();
		FREContext context = extension.createContext(null);
		context.setActivity(activity);
		// "create" must come before any other function, because the others use the manager it
		// builds.
		call(context, "create");
		return context;
	}

	private void call(FREContext context, String name, FREObject... args) {
		System.out.println("call " + name);
		context.getFunctions().get(name).call(context, args);
	}

	private void printEvents(FREContext context) throws InterruptedException {
		// Each poll waits up to one second, so the loop ends one second after the last queued
		// event.
		for (String[] e; (e = context.statusEvents.poll(1, TimeUnit.SECONDS)) != null; ) {
			System.out.println("status event: code=" + e[0] + " level=" + e[1]);
		}
	}

	private void printNotification(String code) {
		// Both paths post under the code's hash, so "sale" is looked up as "sale".hashCode().
		Notification n = shadowOf(notifications).getNotification(code.hashCode());
		System.out.println(n == null ? "no notification for " + code : "notification id=" + code.hashCode()
				+ " title=" + shadowOf(n).getContentTitle() + " text=" + shadowOf(n).getContentText());
	}
}
