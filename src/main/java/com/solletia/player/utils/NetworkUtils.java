/*
 * Classifies the device's connectivity with the Android ConnectivityManager and TelephonyManager
 * services. isNetworkAvailable and isWifiConnected inspect only the active network.
 * isHighSpeedMobileConnected combines the telephony network type with the active network's
 * subtype. getNetworkType scans every network and maps the first connected one it can classify to
 * the codes listed in its doc. Missing services or network info yield false or code 4 rather than
 * an exception.
 */
package com.solletia.player.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 常用工具
 * 
 */
public final class NetworkUtils {

	public static String TAG = "NetWorkTools";

	/**
	 * validate the network is available or not
	 * 
	 * @param context
	 *            the activity's context
	 * @return true if available false if not available
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}

		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (null != netInfo) {
			// Reports availability, which is not the same as being connected.
			return netInfo.isAvailable();
		}
		return false;
	}

	/**
	 * 移动网络类型不是GPRS、EDGE或未知时返回true
	 */
	private static boolean isHighSpeedNetworkType(Context ctxt) {
		// Unlike the public checks, ctxt is not null-checked here.
		TelephonyManager manager = (TelephonyManager) ctxt
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return false;
		}

		int myType = manager.getNetworkType();
		// Only GPRS, EDGE and UNKNOWN count as slow. Any other telephony type, including the types
		// matched later, counts as high speed.
		if ((myType == TelephonyManager.NETWORK_TYPE_GPRS)
				|| (myType == TelephonyManager.NETWORK_TYPE_UNKNOWN)
				|| (myType == TelephonyManager.NETWORK_TYPE_EDGE)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断是高速移动数据连接
	 * 
	 * @param ctxt
	 *            上下文
	 * @return 是|否
	 */
	public static boolean isHighSpeedMobileConnected(Context ctxt) {
		// The telephony type must pass first. Then the active network must be mobile and have a
		// subtype in one of the two groups below.
		if (!isHighSpeedNetworkType(ctxt)) {
			return false;
		}

		ConnectivityManager manager = (ConnectivityManager) ctxt
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}

		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		int netType = info.getType();
		int netSubtype = info.getSubtype();
		if (netType == ConnectivityManager.TYPE_MOBILE) {
			switch (netSubtype) {
			case TelephonyManager.NETWORK_TYPE_UMTS: // 3G/WCDMA
			case TelephonyManager.NETWORK_TYPE_EVDO_0: // EV-DO Rel.0
			case TelephonyManager.NETWORK_TYPE_EVDO_A: // EV-DO Rev.A
			case TelephonyManager.NETWORK_TYPE_HSDPA: // HSDPA
			case TelephonyManager.NETWORK_TYPE_HSUPA: // HSUPA
			case TelephonyManager.NETWORK_TYPE_HSPA: // HSPA
				return true;
			default:
				// The second group of subtypes is accepted only when SystemInfo reports an SDK
				// version above 7.
				if (SystemInfo.getSdkVersion() > 7) {
					switch (netSubtype) {
					case TelephonyManager.NETWORK_TYPE_EVDO_B: // EV-DO Rev.B
					case TelephonyManager.NETWORK_TYPE_LTE: // LTE
					case TelephonyManager.NETWORK_TYPE_EHRPD: // eHRPD
					case TelephonyManager.NETWORK_TYPE_HSPAP: // HSPA+
						return true;
					default:
						break;
					}
				}
				break;
			}
		}
		return false;
	}

	/**
	 * 当前是否是wifi连接
	 * 
	 * @param context
	 *            the activity's context
	 * @return true if available false if not available
	 */
	public static boolean isWifiConnected(Context context) {
		if (context == null) {
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}

		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		// Requires both an established connection and a Wi-Fi type, so a connecting or non-Wi-Fi
		// network gives false.
		if (netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}

		return false;
	}

	/**
	 * 获取网络类型
	 * 
	 * @param context
	 *            上下文
	 * @return 1:wifi；2:高速移动网络；3:GPRS/EDGE；4:无网络
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connectivity;
		connectivity = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Networks are checked in array order, so a connected mobile network listed
					// before Wi-Fi decides the result first.
					if (info[i].isConnected()) {
						int type = info[i].getType();
						if (type == ConnectivityManager.TYPE_WIFI) {
							return 1;
						}
						if (type == ConnectivityManager.TYPE_MOBILE) {
							boolean isSlowMobile = false;
							TelephonyManager manager;
							manager = (TelephonyManager) context
									.getSystemService(Context.TELEPHONY_SERVICE);
							if (manager != null) {
								int myType = manager.getNetworkType();
								if ((myType == TelephonyManager.NETWORK_TYPE_GPRS)
										|| (myType == TelephonyManager.NETWORK_TYPE_EDGE)) {
									isSlowMobile = true;
								}
							}

							// A connected mobile network whose telephony type is UNKNOWN is
							// neither slow nor high speed. It falls through, the loop moves on,
							// and it can end as 4.
							if (isSlowMobile) {
								return 3;
							} else if (isHighSpeedNetworkType(context)) {
								return 2;
							}
						}
					}
				}
				return 4;
			}
		}
		return 4;
	}
}
