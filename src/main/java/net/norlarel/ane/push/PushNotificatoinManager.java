/*
 * Carries out the extension's GCM and notification requests for one activity. Registration and
 * unregistration run on new threads and report their results as status events through
 * GcmExtension.context, which must already be set. getReceivedData reports the message code
 * carried by the intent that launched the activity.
 */
package net.norlarel.ane.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class PushNotificatoinManager {
	/**
	 * Status event codes passed as the first argument of registerInfo.
	 */
	static final String TOKEN_REGISTERED = "tokenRegistered";
	static final String TOKEN_REGISTRATION_FAILED = "tokenRegistrationFailed";
	public static final String COMING_FROM_NOTIFICATION = "comingFromNotification";

	public static PushNotificationContext freContextInstance;
	private String mSenderID;

	Context androidActivity;
	Context androidContext;
	private GoogleCloudMessaging androidGCM;
	NotificationManager notificationManager;


	/**
	 * Must be an Activity, since getReceivedData casts it back.
	 */
	public PushNotificatoinManager(Context activity) {

		androidActivity = activity;
		androidContext = activity.getApplicationContext();
		androidGCM = GoogleCloudMessaging.getInstance(androidContext);
		notificationManager = (NotificationManager)androidContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Log.d("PushNotificatoinManager::initialize", "Called with activity: " + activity.toString());


	}

	public void getReceivedData() {


		// A tapped notification opens the activity with the message's extras.
		Intent intent = ((Activity) androidActivity).getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) return;
		
		// Reports the "code" value that the receiver copied into the launch intent; if that key is
		// absent, the message is null.
		GcmExtension.context.registerInfo(COMING_FROM_NOTIFICATION, bundle.getString(GcmBroadcastReceiver.NOTIFICATION_CODE_KEY));


	}

	
	/**
	 * Ids match the ones the receiver posts, which are the hashCode of a message's code string.
	 */
	public void cancel(int i)	{
		notificationManager.cancel(i);
	}

	public void registerGCM(String mSenderID )	{
		this.mSenderID = mSenderID;
		new registerTread().start();
		Log.i("PushNotificatoinManager","registerGCM");
		
	}
	
	public void unregisterGCM()	{
		new UnRegisterTread().start();

	}

	class UnRegisterTread extends Thread {
		
		public void run() {

			if (androidGCM == null)	{
				androidGCM = GoogleCloudMessaging.getInstance(androidContext);
			}
			try	{

				androidGCM.unregister();
				Log.d("GCMregister","success unregister GCM");
				// Success is reported with an empty message; a failure is only logged, with no
				// event.
				GcmExtension.context.registerInfo("unregister", "");



			}catch(Exception e)	{

				Log.e("GCMregister","fail unregister GCM");

			}
		}
	}
	

	class registerTread extends Thread {
		
		public void run() {

			if (androidGCM == null)	{
				androidGCM = GoogleCloudMessaging.getInstance(androidContext);
			}
			try	{

				// register blocks, hence the thread; the token is sent as TOKEN_REGISTERED, and
				// any exception's message as TOKEN_REGISTRATION_FAILED.
				String reg_id = androidGCM.register(mSenderID);
				Log.d("GCMregister","TOKEN_SUCCESS");

				GcmExtension.context.registerInfo(TOKEN_REGISTERED, reg_id);

				this.interrupt();


			}catch(Exception e)	{

				Log.e("GCMregister","fail register GCM");
				GcmExtension.context.registerInfo(TOKEN_REGISTRATION_FAILED, e.getMessage());

			}
		}
	}

}
