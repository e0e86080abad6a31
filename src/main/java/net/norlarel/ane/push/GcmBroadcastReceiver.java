package net.norlarel.ane.push;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

/**
 * This BroadcastReceiver handles the GCM incoming notifications.
 * 
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    // Bundle keys:
    public static final String ALERT_LABEL = "alert_label";
    public static final String BODY = "alert";
    public static final String TITLE = "title";
    public static final String NUMBER_ANNOTATION = "badge_num";
    public static final String NOTIFICATION_CODE_KEY = "code";
   
    private NotificationManager _nm;
	private NotificationCompat.Builder builder;
	private String airPackageName;

    @Override
    public void onReceive(Context context, Intent intent) {
    	// The receiver's component is in the app's own package, so this name locates both the
    	// AppEntry activity and the R class.
    	airPackageName = intent.getComponent().getPackageName();
    	/*LOG*/Log.d("GcmBroadcastReceiver","onReceive");

    	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!intent.getExtras().isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             * */
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
            // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Post notification of received message.
                sendNotification(context,intent);
            }
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(Context context, Intent in) {
    	Bundle msg = in.getExtras();
    	/*LOG*/Log.d("GcmBroadcastReceiver","sendNotification" + msg);
        _nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        String tickerText = msg.getString(ALERT_LABEL);
        String title= msg.getString(TITLE);
        String body = msg.getString(BODY);
        String code = msg.getString(NOTIFICATION_CODE_KEY);
        
        Intent _intent = new Intent();
        
        _intent.setComponent(new ComponentName(airPackageName, airPackageName + ".AppEntry"));
        _intent.putExtras(msg);
        // SINGLE_TOP hands the intent to an AppEntry already on top instead of starting a second
        // one.
        _intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        // In the foreground no notification is posted. The body goes to AIR as a status event and
        // is dropped if no extension context exists yet.
        if(isAppInForeground(context))	{
        	if(GcmExtension.context!=null)	{
        		GcmExtension.context.registerInfo(PushNotificatoinManager.COMING_FROM_NOTIFICATION, body);
        	}
        }else{
        	
        	// The request code is the same hash. FLAG_UPDATE_CURRENT gives an existing PendingIntent
        	// for that code this message's extras.
        	PendingIntent contentIntent = 
                    PendingIntent.getActivity(
                            context, 
                            code.hashCode(),
                            _intent, 
                            PendingIntent.FLAG_UPDATE_CURRENT
                    ); 
        	
        	boolean isLollipop = false;
        	
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)	{
        		isLollipop = true;
        	}
        	
        	int iconWhiteDrawableId	= getResourseIdByName(airPackageName, "drawable", "ic_stat_icon_large" );
        	int iconDrawableId	= getResourseIdByName(airPackageName, "drawable", "icon" );
        	
        	// From API 21 the white "ic_stat_icon_large" drawable is used and the colour below is
        	// set; older versions use "icon".
        	int iconToUse = (isLollipop) ? iconWhiteDrawableId : iconDrawableId;
        	
    		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext())
            .setSmallIcon(iconToUse)
            .setContentTitle(title)
            .setContentText(body)
            .setTicker(tickerText)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(new long[] {500, 500, 500})
            .setAutoCancel(true)
           
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        	
        	if(isLollipop)	{
        		mBuilder.setColor(0xff123456);
        	}
        	
            mBuilder.setContentIntent(contentIntent);
            // The notification id is the hash of the "code" extra, so a later message with the
            // same code replaces the shown one, and cancelByType removes it by hashing the same
            // string.
            _nm.notify(code.hashCode(), mBuilder.build());
        
        }
        }

    /**
     * Reads a resource id by reflecting on the app's R class. Returns 0 when R has no inner class
     * named className, and -1 when R or the field is missing.
     */
    public static int getResourseIdByName(String packageName, String className, String name)	{
      
        int id = 0;

        try {
        	//loop through declared inner classes of R to find the requested resource
        	for(int i = 0, j = Class.forName(packageName + ".R").getClasses().length; i < j; i++){
        	if(Class.forName(packageName + ".R").getClasses()[i].getName().split("\\$")[1].equals(className))
        	{	if(Class.forName(packageName + ".R").getClasses()[i] != null)
        		id = Class.forName(packageName + ".R").getClasses()[i].getField(name).getInt( Class.forName(packageName + ".R").getClasses()[i] );

        	break;
        	}
        }
           } catch (Exception E){
            // the resource could not be found
           id = -1;
        }
      return id;
    }

    

    /**
     * Only a process named exactly as the package at IMPORTANCE_FOREGROUND counts. A null process
     * list counts as background, so the notification is posted.
     */
    private boolean isAppInForeground(Context context) {
        

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

}
