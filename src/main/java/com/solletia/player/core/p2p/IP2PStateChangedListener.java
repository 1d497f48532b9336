/*
 * A single callback that receives the new state as an int.
 */
package com.solletia.player.core.p2p;

/**
 * P2P模块状态变化监听器
 */
public interface IP2PStateChangedListener {

	public void onP2PStateChanged(int state);
}
