package com.solletia.player.core.setting;

import com.solletia.plugin.core.settings.PluginPaths;

/**
 * 插件设置：类加载时配置插件渠道及路径
 */
public final class PluginSetting {

	/**
	 * Reading this field loads the class, which configures PluginPaths.
	 */
	public static boolean flag = true;

	static {
		PluginPaths.configure(new DefaultPluginInfo());
	}
}
