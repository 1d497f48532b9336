/*
 * Supplies a plugin's local AES key, file path and channel name to the plugin settings.
 */
package com.solletia.plugin.core.settings;

/**
 * 插件渠道信息
 */
public interface IPluginInfo {
	String getLocalAesKey();

	String getFilePath();

	String getChannel();
}
