/*
 * Exposes local notifications to the AIR side through two context functions: "create" builds a
 * LocalNotificationManager from the host's Activity, and "notify" forwards its arguments to that
 * manager. The constructor stores this context in the manager's static field and dispose clears
 * it, so the field holds this context only between creation and disposal.
 */
package net.norlarel.ane.localnoti;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.norlarel.ane.push.FunctionHelper;

import java.util.HashMap;
import java.util.Map;

public class LocalNotificationContext extends FREContext {

	LocalNotificationManager notificationManager;

	LocalNotificationContext()	{
		LocalNotificationManager.freContextInstance = this;
	}

	@Override
	public void dispose() {
		LocalNotificationManager.freContextInstance = null;
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		// "notify" uses notificationManager, so "create" must run before it.
		functionMap.put("create", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				// Each call replaces any earlier manager.
				notificationManager = new LocalNotificationManager(getActivity());
				return null;
			}
		});

		// Arguments: code, fire time (ms since the epoch), title, body, alert label, number
		// annotation and action data.
		functionMap.put("notify", new FunctionHelper()	{
			public FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception {
				// The fire time arrives as a double and the cast truncates it, so 1500000000000.9
				// becomes 1500000000000; a missing manager or argument throws, and FunctionHelper
				// logs it and returns null.
				notificationManager.notify(passedArgs[0].getAsString(), (long) passedArgs[1].getAsDouble(),
						passedArgs[2].getAsString(), passedArgs[3].getAsString(), passedArgs[4].getAsString(),
						passedArgs[5].getAsInt(), passedArgs[6].getAsString());
				return null;
			}
		});

		return functionMap;
	}
}
