/*
 * Bridges named extension functions to a PushNotificatoinManager and sends status events back to
 * the runtime. The "create" function must run first, since it builds the manager that every other
 * function uses. While it is alive, the context also publishes itself in
 * PushNotificatoinManager.freContextInstance.
 */
package net.norlarel.ane.push;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

public class PushNotificationContext extends FREContext {

	/**
	 * Null until the "create" function runs; it is replaced on each later call.
	 */
	PushNotificatoinManager notificationManager;

	/**
	 * Cleared again in dispose, so the static reference points only to a live context.
	 */
	PushNotificationContext()	{
		PushNotificatoinManager.freContextInstance = this;
		Log.d("PushNotificatoinManager::PushNotificatoinManager", "cache instance");
	}


	@Override
	public void dispose() {
		PushNotificatoinManager.freContextInstance = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("create", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				notificationManager = new PushNotificatoinManager(getActivity());
				return null;
			}
		});		

		functionMap.put("getReceivedData", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				notificationManager.getReceivedData();
				return null;
			}
		});	
		

		functionMap.put("cancel", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				notificationManager.cancel(passedArgs[0].getAsInt());
				return null;
			}
		});	
		
		// Hashes the string the same way the receiver derives a notification id from a message's
		// code. Passing a message's code value therefore cancels the notification posted for that
		// message.
		functionMap.put("cancelByType", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				notificationManager.cancel(passedArgs[0].getAsString().hashCode());
				return null;
			}
		});
		
		functionMap.put("register", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				
				
				String senderID = passedArgs[0].getAsString();
				
				
				notificationManager.registerGCM(senderID);
				return null;
			}
		});	
		
		functionMap.put("unregister", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				
				
				notificationManager.unregisterGCM();
				return null;
			}
		});	

		return functionMap;
	}

	/**
	 * Sends opCode and message to the runtime as an asynchronous status event, so other classes
	 * and background threads can call it.
	 */
	public void registerInfo(String opCode, String message ) {
		this.dispatchStatusEventAsync(opCode, message);
	}

}
