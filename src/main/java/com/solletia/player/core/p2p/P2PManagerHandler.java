/*
 * Moves service events onto the handler's looper thread and sends what 0, 1 and 2 to the VIP,
 * state and disk-full fire methods.
 */
package com.solletia.player.core.p2p;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class P2PManagerHandler extends Handler {
	
	WeakReference<P2PManager> managerRef;
	
	public P2PManagerHandler(P2PManager manager) {
		super();
		this.managerRef = new WeakReference<P2PManager>(manager);
	}

	@Override
	public final void handleMessage(Message msg) {
		// The manager is held only weakly; once it has been collected, any pending messages are
		// dropped.
		P2PManager manager = managerRef.get();
		if(manager == null) {
			return;
		}

		switch (msg.what) {
		case 0:
			manager.fireVipStateChanged(msg.arg1);
			break;
		case 1:
			manager.fireP2PStateChanged(msg.arg1);
			break;
		case 2:
			manager.fireP2PErrorWithDiskFull();
			break;
		}
	}
}
