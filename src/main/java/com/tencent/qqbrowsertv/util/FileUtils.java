package com.tencent.qqbrowsertv.util;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Closeable;
import java.io.File;
import java.net.HttpURLConnection;

/**
 * The app's folders on external storage (tencent/QQBrowserTV, the folder the player service is
 * given as APP_STORAGE_DIR) and quiet close helpers.
 */
public final class FileUtils {
	public static File getStorageDir() {
		return new File(Environment.getExternalStorageDirectory(), "tencent/QQBrowserTV");
	}

	/** The video cache (VIDEO_CACHE_FOLDER_NAME "Movie"); created when missing. */
	public static File getCacheDir() {
		return ensureDir("Movie");
	}

	public static File getTempDir() {
		return ensureDir("temp");
	}

	private static File ensureDir(String name) {
		File dir = new File(getStorageDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Deletes everything under path; the folder itself only with deleteRoot. Files that cannot be
	 * deleted are left.
	 */
	public static void deleteFiles(String path, boolean deleteRoot) {
		File root = new File(path);
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child.getAbsolutePath(), true);
			}
		}
		if (deleteRoot) {
			root.delete();
		}
	}

	public static void closeQuietly(Closeable obj) {
		if (obj != null) {
			try {
				obj.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	public static void disconnectQuietly(HttpURLConnection connection) {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}

	/** A file's path, size and modification time. */
	public static final class Stat implements Parcelable {
		public static final Parcelable.Creator CREATOR = new StatCreator();

		public String path;
		public long size;
		public long modified;

		public Stat() {
		}

		public final void readFromParcel(Parcel source) {
			path = source.readString();
			size = source.readLong();
			modified = source.readLong();
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			dest.writeString(path);
			dest.writeLong(size);
			dest.writeLong(modified);
		}

		@Override
		public final int describeContents() {
			return 0;
		}
	}
}
