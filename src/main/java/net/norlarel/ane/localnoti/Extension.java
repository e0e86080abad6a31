/*
 * Registers the native extension: each createContext call builds a new LocalNotificationContext
 * and keeps it in a static field, so the most recent context is reachable from anywhere.
 */
package net.norlarel.ane.localnoti;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension 
{
	//Shared extension context
	public static LocalNotificationContext context; 
	
	/**********************************
	 * Define and return the custom ANE context
	 **********************************/
	@Override
	public FREContext createContext(String extId) 
	{
		context = new LocalNotificationContext();
		
		return context;
	}
	

	@Override
	public void dispose() 
	{
	}

	@Override
	public void initialize() 
	{
	}
}
