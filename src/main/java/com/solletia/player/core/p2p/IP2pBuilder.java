/*
 * Supplies P2P setup values: port, maximum space, cache, config and backup paths, and small-file,
 * encode and auto-update flags.
 */
package com.solletia.player.core.p2p;

public interface IP2pBuilder{
	public int getPort();
	public int getMaxSpace();
	public String getCacheDir();
	public String getConfigPath();
	public String getBackupPath();
	public boolean isSmallFile();
	public boolean isEncode() ;
	public boolean autoUpdate();
}
