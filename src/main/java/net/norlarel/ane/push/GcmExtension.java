/*
 * Native extension entry point: createContext builds a PushNotificationContext and keeps it in the
 * static context field, through which the receiver and manager dispatch status events.
 */
package net.norlarel.ane.push;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class GcmExtension implements FREExtension {
	public static PushNotificationContext context;
	public static String pkg;
	public static boolean isInForeground = false;

	@Override
	public FREContext createContext(String extId) {
		Log.e("GCM","call createContext");
		return context = new PushNotificationContext();
	}

	@Override
	public void dispose() {
	 
	}

	@Override
	public void initialize() {
		
	}

}
