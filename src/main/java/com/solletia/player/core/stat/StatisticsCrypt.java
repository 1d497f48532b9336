/*
 * Declares JNI entry points implemented in the native "stat" library. The library is loaded once
 * by the static initializer before any of these methods can run. Every method takes a Context and
 * returns a String produced natively. statEncrypt additionally takes an input string to encrypt.
 */
package com.solletia.player.core.stat;

import android.content.Context;

/**
 * 实现加密功能
 * 
 */
public class StatisticsCrypt {

	/**
	 * 加载stat库
	 */
	static {
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and class
		// initialization fails, so no native method here is callable.
		System.loadLibrary("stat");
	}

	/**
	 * JNI调用,用于加密参数
	 */
	public static native String statEncrypt(Context ctx, String code);

	/**
	 * The getters from here down have no Java bodies. Their results come entirely from the native
	 * library and are not interpreted in this class.
	 */
	public static native String getQmqu(Context ctx);

	public static native String getQsu(Context ctx);

	public static native String getQmu(Context ctx);

	public static native String getQvh(Context ctx);

	public static native String getQsh(Context ctx);

	public static native String getQfd(Context ctx);

	public static native String getQsuru(Context ctx);

	public static native String getQsau(Context ctx);

	public static native String getQvk(Context ctx);

	public static native String getQsok(Context ctx);

	public static native String getQssdk(Context ctx);

	public static native String getQswdk(Context ctx);

	public static native String getQqsdk(Context ctx);

	public static native String getQqsk(Context ctx);

	public static native String getQqrk(Context ctx);

	public static native String getQrk(Context ctx);

	public static native String getQtak(Context ctx);

	public static native String getQlak(Context ctx);

	public static native String getQpak(Context ctx);

	public static native String getQlrpuk(Context ctx);

	public static native String getQlrprk(Context ctx);

	public static native String getQbtqu(Context ctx);

	public static native String getQphu(Context ctx);

	public static native String getQssa(Context ctx);

	public static native String getQabu(Context ctx);

	public static native String getQasu(Context ctx);

	public static native String getQs110u(Context ctx);

	public static native String getQs110lu(Context ctx);

	public static native String getQssu(Context ctx);

}
