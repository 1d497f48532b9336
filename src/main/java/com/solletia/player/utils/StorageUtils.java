package com.solletia.player.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储卡信息
 */
public final class StorageUtils {

	/**
	 * The external storage root when it is mounted, else null.
	 */
	public static String getStoragePath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Bytes available under path; 0 when it cannot be read.
	 */
	public static long getFreeSize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
