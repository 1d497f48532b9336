/*
 * Picks the update info for this install from remote config, choosing by channel.
 */
package com.solletia.player.core.setting;

import com.solletia.plugin.core.api.UpdateConfigFetcher;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;
import com.solletia.plugin.core.settings.PluginPaths;

import java.util.HashMap;

/**
 * 升级帮助类
 *
 */

public class UpgradeHelper {

	/**
	 * 获取联网升级信息
	 */
	public static UpdateInfo getUpgradeFullVerInfo() {
		boolean settingFlag = PluginSetting.flag;
		final String channel = PluginPaths.getChannel();
		UpdateInfo upgradeInfo = null;
		// With no channel, the general version config is used. Otherwise the per-market map is
		// searched by channel, and the general config is the fallback when the map is missing or
		// has no entry for the channel.
		if (channel == null) {
			upgradeInfo = UpdateConfigFetcher.fetchVersionConfig();
		} else {
			HashMap<String, UpdateInfo> marketsMap = UpdateConfigFetcher
					.fetchMarketsConfig();
			if (marketsMap != null) {
				upgradeInfo = marketsMap.get(channel);
			}
			if (upgradeInfo == null) {
				upgradeInfo = UpdateConfigFetcher.fetchVersionConfig();
			}
		}

		// Null when every fetch used yields nothing.
		return upgradeInfo;
	}
}
