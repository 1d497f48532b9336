/*
 * Snapshot of the engine's start-up settings: the constructor copies each builder value once into
 * public fields, so later builder changes do not reach it. P2PServiceManager builds one from
 * itself and passes it to P2PJniWrapper.init.
 */
package com.solletia.player.core.p2p.service;

import com.solletia.player.core.p2p.IP2pBuilder;

/**
 * P2P模块初始化参数，由native层读取
 */
public class P2pInitParam {
	public int port;
	public int maxSpace;
	public String cacheDir;
	public String configPath;
	public String backupPath;
	public boolean smallFile;
	public boolean encode;
	public boolean autoUpdate;

	public P2pInitParam(IP2pBuilder builder) {
		port = builder.getPort();
		maxSpace = builder.getMaxSpace();
		cacheDir = builder.getCacheDir();
		configPath = builder.getConfigPath();
		backupPath = builder.getBackupPath();
		smallFile = builder.isSmallFile();
		encode = builder.isEncode();
		autoUpdate = builder.autoUpdate();
	}
}
