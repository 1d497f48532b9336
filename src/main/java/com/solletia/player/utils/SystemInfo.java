/*
 * Static helpers that read device facts from Build, the package manager, resources, the telephony
 * and Wi-Fi services, and files under /proc and /sys. The file-based readers share readLine, which
 * scans for the first line with a given prefix. Each parser turns a missing or unparseable value
 * into 0, null or an empty string instead of throwing.
 */
package com.solletia.player.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备信息
 */
public final class SystemInfo {

	public static String getVersionName(Context context) {
		try {
			// Flag 0 asks for the basic PackageInfo only; an unknown package name yields an empty
			// string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * {hardware, first ABI, second ABI}
	 */
	public static Object[] getCpuInfo() {
		return new Object[] { Build.HARDWARE, Build.CPU_ABI, Build.CPU_ABI2 };
	}

	public static boolean isPad(Context context) {
		// screenLayout packs several fields; the mask keeps only the size bits. Sizes are ordered,
		// so both LARGE and XLARGE pass the >= test.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * Total memory in kB from /proc/meminfo; 0 when unknown.
	 */
	public static long getRamInfo() {
		String line = readLine("/proc/meminfo", "MemTotal");
		if (line == null) {
			return 0;
		}
		try {
			// A line such as "MemTotal:  3844328 kB" loses every non-digit and leaves 3844328.
			return Long.parseLong(line.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Highest CPU frequency in kHz; 0 when unknown.
	 */
	public static int getMaxCpuFreq() {
		// An empty prefix matches the first line, which holds the bare frequency value.
		String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
		try {
			return line == null ? 0 : Integer.parseInt(line.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Size of the data partition in bytes.
	 */
	public static long getRomInfo() {
		try {
			StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			// Block count times block size gives total bytes, not free bytes; for example, 1000000
			// blocks of 4096 bytes is 4096000000.
			return stat.getBlockCountLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The SIM operator's MCC+MNC as a number, for example 46000; 0 without a SIM.
	 */
	public static int getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		try {
			// An empty string, as on a device without a SIM, returns 0 before parsing. A string
			// such as "310260" parses to the number 310260.
			return op == null || op.length() == 0 ? 0 : Integer.parseInt(op);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public static boolean hasGoogleMap() {
		try {
			// True only when this class can be loaded by the app's class loader.
			Class.forName("com.google.android.maps.MapActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * The first line of the file that starts with prefix, or null.
	 */
	private static String readLine(String path, String prefix) {
		BufferedReader reader = null;
		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		} catch (IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached at end of file without a match, or after any IOException, including a missing
		// file.
		return null;
	}
}
