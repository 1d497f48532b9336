/*
 * A single callback that passes one int, vipAvailableTime.
 */
package com.solletia.player.core.p2p;

/**
 * VIP账号状态变化监听
 */
public interface IVipUserStateChangedListener {
	public void onVipUserStateChanged(int vipAvailableTime);
}
