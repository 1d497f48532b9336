package com.solletia.player.core.p2p;

/**
 * P2P缓存空间不足监听
 */
public interface IP2PErrorDiskNotEnough {
	public void onP2pErrorWithDiskNotEnough();
}
