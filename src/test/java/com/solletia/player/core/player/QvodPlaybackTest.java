/*
 * setUp starts a local HTTP server on a free port, points the videoapp.server property at it and
 * marks external storage mounted. Each playback test calls startP2p, sets a data source on the
 * player, then waits with idleUntil for the strings its listeners append to events. tearDown stops
 * the P2P service only when a test started it, and waits for the player singleton to clear so the
 * next test starts fresh. The last test skips startP2p and swaps the server address to change what
 * getUpdateInfo returns.
 */
package com.solletia.player.core.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.SurfaceTexture;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;

import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.service.P2PService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.StandInServer;
import standin.p2p.VideoAppRoutes;

/**
 * P2P sources on the QVOD player: NativePlayerWrapper starts and binds the P2P service, the
 * engine and player stand-ins download and play the task, the stand-in server converts bdhd
 * addresses, takes the stats and serves the update configs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QvodPlaybackTest {
	/**
	 * The first test's cache file is named by SHA1 though its address carries MD5, so the server's
	 * conversion must map one to the other.
	 */
	static final String SHA1 = "DFCA278B1D53078671C8FC5B0E1998E3299CEDB5";
	static final String MD5 = "473BA8F4AD2C8364393695FB03342681";

	/**
	 * Holds the data directory that the last test serves its configs from.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer standIn;
	private Application app;
	private ServiceController<P2PService> service;
	private NativePlayerWrapper player;
	private final Holder holder = new Holder();
	private final List<String> events = new ArrayList<String>();

	/** A SurfaceView's holder once its surface exists (Robolectric's own has no Surface). */
	public static final class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		public final Surface surface = new Surface(new SurfaceTexture(false));

		@Override
		public Surface getSurface() {
			return surface;
		}
	}

	/**
	 * Each round runs pending main-looper tasks so posted callbacks fire, for up to 1000 rounds of
	 * 10 ms, about 10 s; the final assert fails if the condition never held.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, read back through getUrl.
		standIn = new StandInServer(0);
		System.setProperty("videoapp.server", standIn.getUrl());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		if (player != null) {
			NativePlayerWrapper.stopP2pService();
			// The service ends asynchronously, so this waits until the static sInstance, read by
			// reflection, is null before destroying the service.
			idleUntil(() -> ReflectionHelpers.getStaticField(NativePlayerWrapper.class, "sInstance") == null);
			service.destroy();
		}
		holder.surface.release();
		standIn.stop();
	}

	/**
	 * The host's part (the service and its binder), then the app's: startP2pService as the player
	 * calls it, until event 28 (P2P ready) reaches the P2P callback.
	 */
	private void startP2p(long freeBytes) throws Exception {
		// Free space is given in 4096-byte blocks for the cache path: 100L << 20 is 104857600
		// bytes, 25600 blocks, and 1L << 20 gives 256 blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath() + "/qvod/cache",
				(int) (freeBytes / 4096), (int) (freeBytes / 4096), (int) (freeBytes / 4096));
		String lib = app.getApplicationInfo().dataDir + "/lib/";
		Intent intent = new Intent(app, P2PService.class);
		intent.putExtra(IP2PManager.KEY_STARTED_BY_OFFICAL_APP, false);
		intent.putExtra(IP2PManager.P2P_LIB_PATH, lib);
		service = Robolectric.buildService(P2PService.class, intent).create();
		// Registers the service's binder so a bindService call for P2PService connects in-process
		// to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, P2PService.class), service.get().onBind(intent));
		assertTrue(NativePlayerWrapper.startP2pService(app, lib));
		player = NativePlayerWrapper.getInstance();
		player.setP2PListener(new ICallBackForP2P() {
			public void onP2PEvent(int eventId, int extra) {
				events.add("p2p " + eventId);
			}
		});
		// Waits for event 28 before the player listeners are set, so events holds P2P entries only
		// up to here.
		idleUntil(() -> events.contains("p2p 28"));
		player.setOnPreparedListener(mp -> events.add("prepared"));
		player.setOnVideoSizeChangedListener((mp, w, h) -> events.add("size " + w + "x" + h));
		player.setOnCompletionListener(mp -> events.add("completion"));
		player.setOnErrorListener((mp, what, extra) -> events.add("error " + what));
		player.setDisplay(holder);
	}

	@Test
	public void bdhdSourceIsConvertedByTheServerThenPlays() throws Exception {
		startP2p(100L << 20);
		player.setDataSource("bdhd://40000|" + MD5 + "|film.rmvb|", app, null);
		player.start();
		idleUntil(() -> events.contains("completion"));
		// Dropping the P2P events leaves only the player's, whose order is asserted.
		events.removeIf(e -> e.startsWith("p2p"));
		assertEquals("[size 640x360, prepared, completion]", events.toString());
		assertEquals(2000, player.getDuration());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "qvod/cache/" + SHA1).isFile());
	}

	@Test
	public void unknownBdhdSourceIsAnError() throws Exception {
		startP2p(100L << 20);
		// SHA1.substring(8) is 32 characters, the length of an MD5, but not one the server knows,
		// so conversion fails with E_P2P_BDTOQVOD.
		player.setDataSource("bdhd://40000|" + SHA1.substring(8) + "|film.rmvb|", app, null);
		idleUntil(() -> events.contains("error " + NativePlayerN.E_P2P_BDTOQVOD));
	}

	@Test
	public void taskLargerThanTheFreeSpaceReportsDiskNotEnough() throws Exception {
		// 1 MiB of free space, 256 blocks, is less than the task needs, so the engine refuses it.
		startP2p(1L << 20);
		player.setDataSource("qvod://40000|" + SHA1 + "|demo.rmvb|", app, null);
		idleUntil(() -> events.contains("error " + NativePlayerN.E_P2P_DISK_FULL));
		// A refused task sends no stats report to the server.
		assertTrue(standIn.getP2PRoutes().reports().isEmpty());
	}

	@Test
	public void crashedServiceIsReportedToTheP2PCallback() throws Exception {
		startP2p(100L << 20);
		// the service's process dies
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
			c.onServiceDisconnected(new ComponentName(app, P2PService.class));
		}
		idleUntil(() -> events.contains("p2p " + NativePlayerN.E_P2P_CRASHED));
		assertTrue(events.contains("error " + NativePlayerN.E_P2P_CRASHED));
	}

	@Test
	public void updateInfoComesFromTheChannelThenFromTheVersionConfig() throws Exception {
		// This first lookup uses the server from setUp, before any P2P start.
		Map info = NativePlayerN.getUpdateInfo();
		assertEquals("http://android.dl.videoapp.example/android/QvodPlugin_acoqqllq.apk",
				info.get(NativePlayerN.UPDATEINFO_KEY_URL));
		assertEquals("7d793037a0760186574b0282f2f435e7", info.get(NativePlayerN.UPDATEINFO_KEY_MD5));

		// a markets config without the plugin's channel
		File data = tmp.newFolder();
		new File(data, "android").mkdirs();
		Files.write(new File(data, "android/markets_sdk.cfg").toPath(),
				"[kbgw00001]\nupgradeURL=http://a/x.apk\nmd5=00\n".getBytes());
		Files.copy(new File("stubs/data/p2p/android/version.cfg").toPath(),
				new File(data, "android/version.cfg").toPath());
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new VideoAppRoutes(data).register(other);
		other.start();
		// Repointing the property sends the next getUpdateInfo to this second server.
		System.setProperty("videoapp.server", "http://127.0.0.1:" + other.getAddress().getPort());
		info = NativePlayerN.getUpdateInfo();
		other.stop(0);
		assertEquals("http://android.dl.videoapp.example/android/QvodPlugin.apk",
				info.get(NativePlayerN.UPDATEINFO_KEY_URL));
	}
}
