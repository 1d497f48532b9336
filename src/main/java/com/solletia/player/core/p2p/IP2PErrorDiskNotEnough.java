/*
 * A single callback that takes no arguments and returns nothing.
 */
package com.solletia.player.core.p2p;

/**
 * 空间满，P2P停止接受
 */
public interface IP2PErrorDiskNotEnough {

	public void onP2pErrorWithDiskNotEnough();
}
