/*
 * Checks the local notification path. Before each test a context gets an activity, "create" runs,
 * and code "daily" is scheduled one minute ahead, keeping the alarm it set. fire sends that
 * alarm's pending intent and drains the main looper. The tests check the alarm's type and time,
 * that in the background the notification is posted under "daily".hashCode() with its title, body,
 * ticker and AppEntry target, that rescheduling the same code replaces the action data, and that
 * in the foreground nothing is posted.
 */
package net.norlarel.ane.localnoti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * A double holds whole numbers up to 2^53 exactly, far above today's roughly 1.7e12 ms, so the
	 * cast back to long in notify gives this exact value.
	 */
	private final long fireTime = System.currentTimeMillis() + 60000;
	private NotificationManager notifications;
	private FREContext context;
	private ScheduledAlarm alarm;

	@Before
	public void load() {
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		context = new Extension().createContext(null);
		context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
		context.getFunctions().get("create").call(context, new FREObject[0]);
		schedule("data");
	}

	private void schedule(String actionData) {
		context.getFunctions().get("notify").call(context, new FREObject[] {
				FREObject.newObject("daily"), FREObject.newObject((double) fireTime), FREObject.newObject("Title"),
				FREObject.newObject("Body"), FREObject.newObject("Alert"), FREObject.newObject(3),
				FREObject.newObject(actionData)});
		alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private void fire() throws Exception {
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void alarmInBackgroundPostsTheNotification() throws Exception {
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(fireTime, alarm.triggerAtTime);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// With no running processes listed, the app counts as in the background.
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
		fire();
		Notification n = shadowOf(notifications).getNotification("daily".hashCode());
		assertEquals("Title", shadowOf(n).getContentTitle());
		assertEquals("Body", shadowOf(n).getContentText());
		assertEquals("Alert", n.tickerText);
		assertEquals("net.norlarel.ane.AppEntry", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The same code gives the same request code, so the pending intent's extras are replaced
		// and the notification is reposted under the same id, now carrying "later".
		schedule("later");
		fire();
		n = shadowOf(notifications).getNotification("daily".hashCode());
		assertEquals("later", shadowOf(n.contentIntent).getSavedIntent().getStringExtra(AlarmIntentService.ACTION_DATA_KEY));
	}

	@Test
	public void alarmInForegroundPostsNothing() throws Exception {
		// Without the empty process list the app counts as running, so firing the alarm posts no
		// notification.
		fire();
		assertNull(shadowOf(notifications).getNotification("daily".hashCode()));
	}
}
