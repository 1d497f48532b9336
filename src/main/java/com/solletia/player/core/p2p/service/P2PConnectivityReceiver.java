/*
 * On each connectivity-change broadcast, the receiver reads the Wi-Fi state and reports a connect
 * or a disconnect to the service's serviceManager. In this receiver, the service's NetworkState is
 * written only when Wi-Fi is connected, so it holds the last connected state. On a disconnect, the
 * service stops only if nothing is playing and that recorded state is CONNECTED.
 */
package com.solletia.player.core.p2p.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

final class P2PConnectivityReceiver extends BroadcastReceiver
{
	final P2PService	service;

	P2PConnectivityReceiver(P2PService service)
	{
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			// Broadcasts that arrive before serviceManager exists are ignored.
			if(this.service.serviceManager == null)
			{
				return;
			}
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) 
			{
				return;
			}
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Missing Wi-Fi info is treated as DISCONNECTED.
			final NetworkInfo.State wifiState = wifiInfo == null ? NetworkInfo.State.DISCONNECTED
					: wifiInfo.getState();
			if (wifiState == NetworkInfo.State.CONNECTED)
			{
				this.service.serviceManager.onNetworkConnected();
				this.service.NetworkState = wifiState;
			} 
			else 
			{
				// Any state other than CONNECTED, including CONNECTING, counts as a disconnect.
				this.service.serviceManager.onNetworkDisconnected();
				//wifi断开且没有正在播放时停止服务
				if (!this.service.serviceManager.isPlaying() && this.service.NetworkState == NetworkInfo.State.CONNECTED) 
				{	
					//清除P2P的状态
					this.service.serviceManager.setPlayState(0);
					Log.d("P2PService",
							"wifi disconnected and is not playing ,we should finish quite service $#################"
									+ " state = " + wifiState);
					this.service.stopSelf();
				}
			}
		}
	}
}
