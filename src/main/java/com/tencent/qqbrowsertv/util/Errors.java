/*
 * Turns an error id into a message through a native method, so the native library that backs it
 * must be loaded before the first call.
 */
package com.tencent.qqbrowsertv.util;

public final class Errors {
	public static native String toString(int errorId);
}
