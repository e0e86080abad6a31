// Stand-in for the AIR runtime's class (the runtime is a host program that no registry serves).
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
