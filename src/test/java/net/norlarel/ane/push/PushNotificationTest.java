/*
 * Exercises the push extension through its context's functions and by calling
 * GcmBroadcastReceiver.onReceive directly. Setup builds a PushNotificationContext with no
 * activity; create attaches an activity started with a given launch intent and calls "create";
 * call asserts that a function returns null; nextEvent waits up to five seconds for the next
 * status event. message builds a GCM receive intent whose alert is "Alert " plus the code, and
 * background empties the running-process list. The tests cover early calls, registration,
 * unregistering, posting, foreground dispatch, the launch intent's code and cancelling.
 */
package net.norlarel.ane.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
	private Context app;
	private PushNotificationContext context;
	private NotificationManager notifications;

	@Before
	public void load() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		context = (PushNotificationContext) new GcmExtension().createContext(null);
	}

	private void create(Intent launch) {
		context.setActivity(Robolectric.buildActivity(Activity.class, launch).setup().get());
		call("create");
	}

	private void call(String name, FREObject... args) {
		// Every function returns null, a failing one too, because FunctionHelper logs the
		// exception and returns null.
		assertNull(context.getFunctions().get(name).call(context, args));
	}

	private String[] nextEvent() throws InterruptedException {
		// A missing event gives null, so the caller's event[0] then throws NullPointerException.
		return context.statusEvents.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * A null messageType adds no extra, which getMessageType reads as an ordinary "gcm" message.
	 */
	private Intent message(String code, String messageType) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setComponent(new ComponentName(app, GcmBroadcastReceiver.class))
				.putExtra("title", "Title").putExtra("alert", "Alert " + code).putExtra("code", code)
				.putExtra("message_type", messageType);
	}

	private void receive(String code, String messageType) {
		// Calling onReceive directly runs the receiver synchronously, with the application as its
		// context.
		new GcmBroadcastReceiver().onReceive(app, message(code, messageType));
	}

	private void background() {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
	}

	@Test
	public void createBuildsTheManagerAndFunctionsBeforeItFailQuietly() {
		// Before "create" the manager is null, so "cancel" throws inside invoke and only logs;
		// nothing reaches the test.
		call("cancel", FREObject.newObject(1));
		// Creating the context leaves GcmExtension.context pointing at it.
		assertEquals(GcmExtension.context, context);
		create(null);
		assertNotNull(context.notificationManager);
	}

	@Test
	public void registerReportsTheTokenOrTheFailure() throws Exception {
		create(null);
		call("register", FREObject.newObject("1234"));
		String[] event = nextEvent();
		assertEquals(PushNotificatoinManager.TOKEN_REGISTERED, event[0]);
		// The registration id is derived from the app's package and the sender id, so it is never
		// empty.
		assertTrue(event[1].length() > 0);

		// An empty sender id makes register throw IOException, reported as
		// TOKEN_REGISTRATION_FAILED with the exception message as the level.
		call("register", FREObject.newObject(""));
		event = nextEvent();
		assertEquals(PushNotificatoinManager.TOKEN_REGISTRATION_FAILED, event[0]);
		assertEquals("empty sender id", event[1]);
	}

	@Test
	public void unregisterReportsUnregister() throws Exception {
		create(null);
		call("unregister");
		assertEquals("unregister", nextEvent()[0]);
	}

	@Test
	public void messageInBackgroundPostsNotificationThatOpensAppEntry() {
		background();
		receive("news", null);
		Notification n = shadowOf(notifications).getNotification("news".hashCode());
		assertEquals("Title", shadowOf(n).getContentTitle());
		assertEquals("Alert news", shadowOf(n).getContentText());
		assertEquals("Alert news", shadowOf(n).getBigText());
		assertEquals(net.norlarel.ane.R.drawable.ic_stat_icon_large, n.getSmallIcon().getResId());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("net.norlarel.ane.AppEntry", open.getComponent().getClassName());
		assertEquals("news", open.getStringExtra("code"));

		// Same code, new alert: the notification id stays "news".hashCode(), and the reposted
		// notification's content intent carries "Later".
		new GcmBroadcastReceiver().onReceive(app, message("news", null).putExtra("alert", "Later"));
		n = shadowOf(notifications).getNotification("news".hashCode());
		assertEquals("Later", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("alert"));
	}

	@Test
	public void sendErrorAndDeletedMessagesPostNothing() {
		background();
		receive("a", "send_error");
		receive("b", "deleted_messages");
		// Messages of type send_error or deleted_messages post nothing even in the background.
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void messageInForegroundIsDispatchedInsteadOfPosted() throws Exception {
		// No background() call, so the app counts as running; no "create" is called, yet the event
		// still reaches this context's queue.
		receive("news", null);
		assertEquals(0, shadowOf(notifications).size());
		String[] event = nextEvent();
		assertEquals(PushNotificatoinManager.COMING_FROM_NOTIFICATION, event[0]);
		assertEquals("Alert news", event[1]);
	}

	@Test
	public void getReceivedDataReportsTheCodeOfTheOpeningNotification() throws Exception {
		// A launch intent that carries a code, like one opened from a notification, makes
		// getReceivedData report that code as the event's level.
		create(new Intent().putExtra("code", "news").putExtra("alert", "Alert"));
		call("getReceivedData");
		assertEquals("news", nextEvent()[1]);

		// A launch intent without a code dispatches nothing; poll without a timeout returns null
		// at once.
		create(new Intent(Intent.ACTION_MAIN));
		call("getReceivedData");
		assertNull(context.statusEvents.poll());
	}

	@Test
	public void cancelAndCancelByTypeRemoveThePostedNotification() {
		background();
		create(null);
		receive("a", null);
		receive("b", null);
		// cancel takes the numeric id, here "a".hashCode() = 97, while cancelByType takes the code
		// string itself.
		call("cancel", FREObject.newObject("a".hashCode()));
		call("cancelByType", FREObject.newObject("b"));
		assertEquals(0, shadowOf(notifications).size());
	}
}
