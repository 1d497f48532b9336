/*
 * Builds the storage paths for the plugin's files from the configured sub-path and the device
 * storage root. configure() stores the channel, sub-path and key, then builds the paths. Once the
 * base directory is found, the paths are never rebuilt, so a sub-path must be configured before
 * the first getInfoFilePath() call for it to take effect.
 */
package com.solletia.plugin.core.settings;

import com.solletia.player.utils.StorageUtils;

/**
 * Player & Plugin file path.
 * 
 */
public final class PluginPaths {

	private static String filePath = "/plugin/";

	private static String channel = "";

	private static String baseDir;
	private static String pluginDir;
	public static String localAesKey;
	private static String infoFilePath;

	private static String tmpPlayerFile;
	private static String playerApkFile;

	private static String pluginApkFile;
	private static String tmpPluginFile;

	private static String offlineStatFile;

	public static String getChannel() {
		return channel;
	}

	public static void configure(IPluginInfo pluginInfo) {
		if (pluginInfo == null) {
			return;
		}
		channel = pluginInfo.getChannel();
		filePath = pluginInfo.getFilePath();
		localAesKey = pluginInfo.getLocalAesKey();
		initPaths();
	}

	private static void initPaths() {
		// If StorageUtils returns null, baseDir stays null, so the next call tries again.
		if (baseDir != null) {
			return;
		}

		baseDir = StorageUtils.getStoragePath();
		if (baseDir == null) {
			return;
		}

		// With baseDir "/sdcard" and the default filePath, pluginDir becomes "/sdcard/plugin/".
		pluginDir = baseDir + filePath;
		tmpPlayerFile = pluginDir + "QvodPlayer.tmp";
		playerApkFile = pluginDir + "QvodPlayer.apk";

		pluginApkFile = pluginDir + "QvodPlugin.apk";
		tmpPluginFile = pluginDir + "QvodPlugin.tmp";

		// Built from baseDir alone, so this path does not change with the configured sub-path.
		infoFilePath = baseDir + "/qvod/QvodInfo.ini";
		offlineStatFile = pluginDir + ".stat/offline.stat";
	}

	/**
	 * 获取设备信息文件路径
	 */
	public static String getInfoFilePath() {
		initPaths();
		return infoFilePath;
	}
}
