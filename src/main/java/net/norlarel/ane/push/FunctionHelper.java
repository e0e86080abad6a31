package net.norlarel.ane.push;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * A context function whose body is invoke. When invoke throws (for example a function called
 * before "create"), the error is logged and null goes back to AIR.
 */
public abstract class FunctionHelper implements FREFunction {

	public abstract FREObject invoke(FREContext context, FREObject[] passedArgs) throws Exception;

	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) {
		try {
			return invoke(context, passedArgs);
		} catch (Exception e) {
			Log.e("FunctionHelper", "call failed", e);
			return null;
		}
	}
}
