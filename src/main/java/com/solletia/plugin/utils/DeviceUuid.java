/*
 * Returns one persistent device identifier, kept both in DevicePrefs and in the info file from
 * PluginPaths, and brings the two copies into line. The preference value wins when present;
 * otherwise a 32-character file value is adopted; otherwise a new one is made.
 */
package com.solletia.plugin.utils;

import android.content.Context;

import com.solletia.player.utils.FileUtils;
import com.tencent.smtt.util.Md5Util;
import com.solletia.plugin.core.settings.DevicePrefs;
import com.solletia.plugin.core.settings.PluginPaths;

import java.io.File;
import java.util.UUID;
import java.util.regex.Pattern;

public final class DeviceUuid {

	public static String getDeviceUuid(Context context) {
		String uuid = DevicePrefs.getDeviceString(context, DevicePrefs.UUID);
		String path = PluginPaths.getInfoFilePath();
		File file = null;
		String content = null;
		if (path == null) {
			content = null;
		} else {
			file = new File(path);
			// A missing file or a null path gives a null content, which never equals a stored
			// uuid.
			content = file.exists() ? FileUtils.readText(file) : null;
			content = content != null ? content.trim() : content;
		}

		if (uuid == null) {
			boolean bool = false;
			// Only an exactly 32-character trimmed file value is checked against the pattern.
			if (content != null && content.length() == 32) {
				bool = Pattern.compile("[0-9|a-f]{32}").matcher(content)
						.find();
			}
			if (bool) {
				uuid = content;
			} else {
				// A random UUID string is hashed with Md5Util.md5, and the hash is written to the
				// file before it is saved to the preferences.
				uuid = UUID.randomUUID().toString();
				uuid = uuid != null ? Md5Util.md5(uuid) : uuid;
				saveUuidToFile(uuid);
			}
			DevicePrefs.setDeviceString(context, DevicePrefs.UUID, uuid);
		} else {
			// Any difference, including a missing file, rewrites the file with the preference
			// value.
			if (!uuid.equals(content)) {
				saveUuidToFile(uuid);
			}
		}

		return uuid;
	}

	private static void saveUuidToFile(String uuid) {
		String path = PluginPaths.getInfoFilePath();
		if (path != null && uuid != null) {
			FileUtils.writeText(uuid, path);
		}
	}
}
