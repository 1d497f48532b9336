/*
 * Updates the clock and the network indicator of BrowserStatusView from system broadcasts.
 * Broadcasts are ignored while the view has no parent.
 */
package com.tencent.qqbrowsertv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.format.DateFormat;

final class StatusReceiver extends BroadcastReceiver {
	final BrowserStatusView view;

	StatusReceiver(BrowserStatusView view) {
		this.view = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && view.getParent() != null) {
			String action = intent.getAction();
			if (Intent.ACTION_TIME_CHANGED.equals(action)
					|| Intent.ACTION_TIMEZONE_CHANGED.equals(action)
					|| Intent.ACTION_TIME_TICK.equals(action)) {
				// A time tick, a time change or a time zone change each rewrites the clock as
				// hours and minutes.
				view.timeStatus.setText(DateFormat.format("kk:mm",
						System.currentTimeMillis()));
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				// A connectivity change passes -1. An RSSI change passes a signal level that
				// calculateSignalLevel, called with 4 levels, places in the range 0 to 3.
				BrowserStatusView.updateNetworkStatus(view, -1);
			} else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				int level = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 0);
				level = WifiManager.calculateSignalLevel(level, 4);
				BrowserStatusView.updateNetworkStatus(view, level);
			}
		}
	}

}
