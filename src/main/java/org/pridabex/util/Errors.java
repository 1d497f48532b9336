package org.pridabex.util;

import android.util.Log;

public final class Errors {
	/**
	 * Logs the error and returns, so the caller carries on with what it has.
	 */
	public static void handle(Throwable e) {
		Log.w("pridabex", "error", e);
	}
}
