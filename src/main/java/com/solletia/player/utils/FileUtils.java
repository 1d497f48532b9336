/*
 * Reads and writes whole text files as UTF-8 and reports failure as null or false instead of
 * throwing. Both methods share a close helper that ignores errors on close.
 */
package com.solletia.player.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文本文件读写
 */
public final class FileUtils {

	/**
	 * Reads the whole file as UTF-8; null on any error.
	 */
	public static String readText(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream and, for a non-empty buffer, never returns 0, so
			// the loop ends only at end of file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Writes text to path as UTF-8, creating the parent folders.
	 */
	public static boolean writeText(String text, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// A failed mkdirs is not checked here; the failure shows up as the IOException
				// from opening the stream.
				parent.mkdirs();
			}
			// FileOutputStream truncates an existing file, so the text replaces the old contents
			// instead of being appended.
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
