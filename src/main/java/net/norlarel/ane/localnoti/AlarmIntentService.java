/*
 * Receives alarm broadcasts and, only when no process named after the package is in the
 * foreground, posts a system notification built from the broadcast's extras. Tapping it opens the
 * package's AppEntry activity with those same extras. The notification id and the PendingIntent
 * request code both come from the notification code's hash, so a later alarm with an equal code
 * replaces the earlier notification. Icons are found by name through reflection on the app's R
 * class.
 */
package net.norlarel.ane.localnoti;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

public class AlarmIntentService extends BroadcastReceiver
{

	public static final String CLASS_NAME = "net.norlarel.ane.localpush.AlarmIntentService";	
	
	/**
	 * Keys for extras carried by the alarm intent and copied onto the launch intent.
	 */
	public static final String 
		ACTION_DATA_KEY = "net.norlarel.ane.localpush.actionDataKey",
		MAIN_ACTIVITY_CLASS_NAME_KEY = "net.norlarel.ane.localpush.mainActivityClassNameKey",
		NOTIFICATION_CODE_KEY = "net.norlarel.ane.localpush.notificationCodeKey";
	
	/**
	 * Extra keys for the notification's text and icon fields.
	 */
	public static final String
		ALERT_LABEL = "NOTIF_TICKER",
		TITLE = "NOTIF_TITLE",
		BODY = "NOTIF_BODY",
		NUMBER_ANNOTATION = "NOTIF_NUM_ANNOT",
		ICON_RESOURCE = "NOTIF_ICON_RESOURCE";
	
	static final int STANDARD_NOTIFICATION_ID = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		
		// Only post a system notification when the app is not in the foreground
		if(!isAppInForeground(context)) {
			// Only affects the log line; the notification path below is the same either way.
			if(LocalNotificationManager.freContextInstance==null) {
				Log.d("AlarmIntentService::onReceive", "App is not running");
			} else {
				Log.d("AlarmIntentService::onReceive", "App is running in background");
			}
			extras.getInt(NUMBER_ANNOTATION);
			String 
				alertLabel = extras.getString(ALERT_LABEL),
				title = extras.getString(TITLE),
				body = extras.getString(BODY),
				notificationCode = extras.getString(NOTIFICATION_CODE_KEY);
	        
	        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        String activityClassName = extras.getString(MAIN_ACTIVITY_CLASS_NAME_KEY);
	        
	        String packageName = intent.getComponent().getPackageName();
	        Intent launchIntent = new Intent();
	        // The target is fixed by naming, e.g. package com.example.game opens
	        // com.example.game.AppEntry; the activity class name extra is only logged.
	        launchIntent.setComponent(new ComponentName(packageName, packageName + ".AppEntry"));
	        launchIntent.putExtras(extras);
	        
	        // With SINGLE_TOP, if AppEntry is already on top it is reused and gets the intent
	        // through onNewIntent instead of a new instance.
	        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // A null notification code throws here. Equal codes share a request code, so they map
	        // to the same PendingIntent, which FLAG_UPDATE_CURRENT gives this alarm's extras.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationCode.hashCode(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        
	        final boolean is21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; 
	        int largeIconResourse = getResourseIdByName(packageName, "drawable", "ic_stat_icon_large");
	        int iconResource = getResourseIdByName(packageName, "drawable", "icon");
	        // From API 21 the small icon is ic_stat_icon_large; if a lookup fails the id passed on
	        // is 0 or -1.
	        int smallIconResource = is21?largeIconResourse:iconResource; 
	        
	        long[] pattern = {500,500,500};
	        
	        BitmapFactory.decodeResource(context.getResources(), iconResource);

	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(context.getApplicationContext())
	                .setSmallIcon(smallIconResource)
	                .setContentTitle(title)
	                .setContentText(body)
	                .setTicker(alertLabel)
	                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
	                .setVibrate(pattern)
	                .setAutoCancel(true);
	        if(is21) {
	        	// Opaque ARGB accent color; setColor is only called from API 21.
	        	mBuilder.setColor(0xff123456);
	        }
	        mBuilder.setContentIntent(pendingIntent);

	        // Posting with an id already shown replaces that notification rather than adding a
	        // second one.
	        notificationManager.notify(notificationCode.hashCode(), mBuilder.build());
	                
	        Log.d("AlarmIntentService::onReceive", activityClassName +"/" + title);
		}
	}
	
	// Looks up a resource id by reflection on the app's R class; 0 if not found, -1 on error
	private int getResourseIdByName(String packageName, String className, String name) {
		int id = 0;
		try {
		    Class r = Class.forName(packageName+".R");
		    Class[] classes = r.getClasses();
		    Class desireClass = null;

		    for(int i = 0; i < classes.length; i++) {
		        // Nested R class names look like com.example.game.R$drawable, so the part after $
		        // is drawable.
		        if(classes[i].getName().split("\\$")[1].equals(className)){
		            desireClass = classes[i];
		            break;
		        }
		    }
		    if(desireClass != null)
		        id = desireClass.getField(name).getInt(desireClass);
		}catch (Exception e) {
		    id = -1;
		}
		return id;
	}
	
	
	/**
	 * True only for a process whose name equals the package exactly and whose importance is
	 * FOREGROUND; a null process list counts as not foreground.
	 */
	private boolean isAppInForeground(Context context) {
		// Gets a list of running processes
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

		if (null != procInfos)
		{
			// Gets the package name of this application
			final String packageName = context.getPackageName();

			// Searches through the list of running processes to find if this application is running and foreground
			for (final ActivityManager.RunningAppProcessInfo i : procInfos)
			{
				// Processes named with a suffix, such as package:remote, never match.
				if (i.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && i.processName.equals(packageName))
				{
					return true;
				}
			}
		}

		// App is not in foreground
		return false;
	}
}
