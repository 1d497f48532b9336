/*
 * Supplies fixed plugin settings through IPluginInfo: every getter returns a constant, so the file
 * path and channel never change at runtime.
 */
package com.solletia.player.core.setting;

import com.solletia.plugin.core.settings.IPluginInfo;

/**
 * 插件渠道信息
 * 
 */
final class DefaultPluginInfo implements IPluginInfo {

	/**
	 * 获取本地aes密钥
	 */
	@Override
	public final String getLocalAesKey() {
		return "";
	}

	/**
	 * 获取文件路径
	 * @return 以"/"开头和结尾
	 */
	@Override
	public final String getFilePath() {
		return "/pluginQQ/";
	}

	/**
	 * 获取渠道名称
	 */
	@Override
	public final String getChannel() {
		return "acoqqllq";
	}
}
