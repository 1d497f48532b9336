/*
 * Receives bind results for P2PManager. On connect it stores the remote interface, registers the
 * callback and starts state polling; on disconnect it clears the interface.
 */
package com.solletia.player.core.p2p;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.solletia.player.core.p2p.service.IP2PService;
import com.solletia.player.utils.AppLog;

/**
 * P2P服务连接监听
 * 
 */
final class P2PServiceConnection implements ServiceConnection{
	final P2PManager manager;

	P2PServiceConnection(P2PManager manager){
		this.manager = manager;
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		AppLog.info("P2PManager", "P2PServiceConnection-onServiceDisconnected");
		// unexpected error
		if(!manager.released){
			manager.sendP2PStateChangedMessage(IP2PManager.P2P_STATE_CRASHED);
		}
		manager.service = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		AppLog.info("P2PManager", "P2PServiceConnection - onServiceConnected");
		manager.service = IP2PService.Stub.asInterface(service);
		try {
			manager.service.registerCallback(manager.serviceCallback);
			AppLog.info("P2PManager", "P2PServiceConnection-onServiceConnected registerCallback called !!!");
			// Posts -1, a value outside the state constants, so state holds that interim value
			// until notifyP2pState posts INITED.
			manager.sendP2PStateChangedMessage(-1);
			AppLog.info("P2PManager", "P2PServiceConnection-onServiceConnected isP2PStared : " + manager.service.isP2PStared());
			manager.notifyP2pState();
		} catch (RemoteException e) {
			e.printStackTrace();
			// A failure in registerCallback or in the isP2PStared query is reported to listeners
			// as CRASHED.
			manager.sendP2PStateChangedMessage(IP2PManager.P2P_STATE_CRASHED);
		}
		
	}
}
