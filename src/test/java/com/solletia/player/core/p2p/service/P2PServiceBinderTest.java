/*
 * Builds the service with Robolectric and wraps the binder its onBind returns in P2PServiceProxy,
 * so each call is marshalled as it would be for a client in another process. A callback registered
 * through P2PServiceCallbackProxy covers the reverse direction. The first test polls until the
 * service reports started, then drives a task that fails for lack of space. The second swaps the
 * connectivity state and broadcasts the change to see whether the service stops itself.
 */
package com.solletia.player.core.p2p.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solletia.player.core.p2p.IP2PManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.p2p.ShadowP2PJniWrapper;

/**
 * The service's binder as another process sees it, and its reaction to Wi-Fi changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class P2PServiceBinderTest {

	/**
	 * Each build and bind gets the library directory extra, pointing at the app's data directory
	 * plus /lib/.
	 */
	private static Intent startIntent(Application app) {
		Intent intent = new Intent(app, P2PService.class);
		intent.putExtra(IP2PManager.P2P_LIB_PATH, app.getApplicationInfo().dataDir + "/lib/");
		return intent;
	}

	@Test
	public void callsCrossTheBinderBothWays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		P2PService service = Robolectric.buildService(P2PService.class, startIntent(app)).create().get();
		IP2PService remote = new P2PServiceProxy(service.onBind(startIntent(app)));
		final List<Integer> states = new ArrayList<Integer>();
		// Only the disk-space callback records anything: the marker -20 that the second wait looks
		// for.
		IP2PServiceCallback.Stub callback = new IP2PServiceCallback.Stub() {
			public void onVipUserStateChanged(int state) {
			}

			public void onP2PStateChanged(int state) {
			}

			public void onDiskSpaceNotEnough() {
				states.add(-20);
			}

			public void onNetTaskDownloadComplete(String hash) {
			}
		};
		// the service reaches a callback of another process through P2PServiceCallbackProxy
		remote.registerCallback(new P2PServiceCallbackProxy(callback));
		// Start-up may finish after create returns, so the check is polled up to 300 times 10 ms,
		// about 3 s.
		for (int i = 0; i < 300 && !remote.isP2PStared(); i++) {
			Thread.sleep(10);
		}
		assertTrue(remote.isP2PStared());
		// no free space here: the engine refuses the task and the service tells the callback
		ShadowP2PJniWrapper.open("qvod://1000|DFCA278B1D53078671C8FC5B0E1998E3299CEDB5|a.rmvb|");
		for (int i = 0; i < 300 && !states.contains(-20); i++) {
			Thread.sleep(10);
		}
		assertTrue(states.contains(-20));
		// An unknown hash of forty zeros gives -1, null and 0 across the binder.
		assertEquals(-1, remote.runTask("0000000000000000000000000000000000000000"));
		assertEquals(null, remote.queryBitInfo("0000000000000000000000000000000000000000"));
		assertEquals(0, remote.queryDownloadRateByHash("0000000000000000000000000000000000000000"));
	}

	@Test
	public void wifiLostWhileNotPlayingStopsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// One connected Wi-Fi NetworkInfo serves as both the active network and the Wi-Fi entry,
		// so changing it below changes both.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		P2PService service = Robolectric.buildService(P2PService.class, startIntent(app)).create().get();
		service.onBind(startIntent(app));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper lets the service's receiver handle the broadcast before the
		// check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(shadowOf(service).isStoppedBySelf());

		// With no playback started, losing Wi-Fi must stop the service.
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
