/*
 * Creates a WonderVideoProvider by reflection from a fully qualified class name. A null name
 * returns null; a class that can't be found or instantiated is logged and also yields null, so
 * callers must null-check the result.
 */
package com.tencent.mtt.engine.video;

import android.util.Log;

public class WonderVideoFactoryProvider {
	
	protected WonderVideoFactoryProvider() {
		
	}
	
	private static String Tag = "WonderVideoFactoryProvider";
	
	public static WonderVideoProvider newWonderViewProvider(String WonderVideoFactoryProviderString) {
		if (WonderVideoFactoryProviderString != null) {
			// The cast runs outside the try, so a class that is not a WonderVideoProvider throws
			// ClassCastException instead of returning null.
			return (WonderVideoProvider) newInstance( WonderVideoFactoryProviderString);
		} else {
			return null;
		}
	}
	
	private static Object newInstance(String providerClass) {
		try {
			Class clazz = Class.forName(providerClass);
			if (clazz != null) {
				// Class.newInstance needs an accessible no-argument constructor; otherwise the
				// exception is caught and logged.
				return clazz.newInstance();
			}
		} catch (Exception exception) {
			Log.e(Tag, (new StringBuilder())
					.append("create '")
					.append(providerClass)
					.append("' instance failed")
					.toString(), exception);
		}
		return null;
	}
	
}
