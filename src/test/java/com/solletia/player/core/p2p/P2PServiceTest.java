package com.solletia.player.core.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.solletia.player.core.p2p.service.P2PService;
import com.solletia.player.core.setting.UpgradeHelper;
import com.solletia.plugin.core.api.mapping.result.UpdateInfo;
import com.solletia.plugin.utils.HashConvertUtil;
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

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;
import standin.p2p.ShadowP2PJniWrapper;
import standin.p2p.VideoAppRoutes;

/**
 * The P2P service against the engine and server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class P2PServiceTest {
	static final String SHA1 = "DFCA278B1D53078671C8FC5B0E1998E3299CEDB5";
	static final String MD5 = "473BA8F4AD2C8364393695FB03342681";
	static final String QVOD = "qvod://40000|" + SHA1 + "|demo.rmvb|";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInServer standIn;
	private VideoAppRoutes routes;
	private Application app;
	private IP2PManager manager;
	private ServiceController<P2PService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		standIn = new StandInServer(0);
		routes = standIn.getP2PRoutes();
		System.setProperty("videoapp.server", standIn.getUrl());
	}

	@After
	public void tearDown() {
		if (manager != null) {
			manager.release();
			service.destroy();
		}
		standIn.stop();
	}

	/** Free space the engine sees in the download folder. */
	private void freeSpace(long bytes) {
		String dir = Environment.getExternalStorageDirectory().getPath() + "/qvod/cache";
		ShadowStatFs.registerStats(dir, (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
	}

	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	/** The host's part: the service with its binder, then the app's own bind through P2PManager. */
	private void startService() throws Exception {
		String lib = app.getApplicationInfo().dataDir + "/lib/";
		Intent intent = new Intent(app, P2PService.class);
		intent.putExtra(IP2PManager.KEY_STARTED_BY_OFFICAL_APP, false);
		intent.putExtra(IP2PManager.P2P_LIB_PATH, lib);
		service = Robolectric.buildService(P2PService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, P2PService.class), service.get().onBind(intent));
		manager = P2PManager.getP2PManagerByUnOfficalApp(app, lib);
		final List<Integer> states = new ArrayList<Integer>();
		manager.addP2PStateChangedListener(new IP2PStateChangedListener() {
			public void onP2PStateChanged(int state) {
				states.add(state);
			}
		});
		idleUntil(() -> states.contains(IP2PManager.P2P_STATE_INITED));
	}

	@Test
	public void taskDownloadsAndStartStatsReachServer() throws Exception {
		freeSpace(100L << 20);
		startService();
		manager.playStarted(SHA1);
		File file = ShadowP2PJniWrapper.open(QVOD);
		idleUntil(() -> ShadowP2PJniWrapper.downloaded(SHA1) == 40000 && routes.reports().size() == 2);
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/p2p/seeds/demo_clip.rmvb").toPath()),
				Files.readAllBytes(file.toPath()));
		TaskBitInfo bits = manager.queryBitInfo(SHA1);
		assertEquals(bits.blockNum, bits.szBitField.cardinality());
		// the server keeps only bodies with a valid envelope and CRC: start (type 30), device (29)
		assertTrue(routes.reports().get(0).contains("\"0\":30"));
		assertTrue(routes.reports().get(0).contains("\"61\":\"acoqqllq\""));
		assertTrue(routes.reports().get(1).contains("\"0\":29"));
	}

	@Test
	public void taskLargerThanFreeSpaceReportsDiskNotEnough() throws Exception {
		freeSpace(1L << 20);
		startService();
		final int[] diskFull = new int[1];
		manager.addP2PErrorWithDiskFullListener(new IP2PErrorDiskNotEnough() {
			public void onP2pErrorWithDiskNotEnough() {
				diskFull[0]++;
			}
		});
		assertNull(ShadowP2PJniWrapper.open("qvod://2000000|" + SHA1 + "|big.rmvb|"));
		idleUntil(() -> diskFull[0] == 1);
		assertEquals(-1, ShadowP2PJniWrapper.downloaded(SHA1));
		assertTrue(routes.reports().isEmpty());
	}

	@Test
	public void bdhdIsConvertedByTheHashServer() {
		assertEquals("qvod://40000|" + SHA1 + "|film.rmvb|",
				HashConvertUtil.bdhdToQvod("bdhd://40000|" + MD5 + "|film.rmvb|"));
		assertNull(HashConvertUtil.bdhdToQvod("bdhd://40000|" + SHA1.substring(8) + "|film.rmvb|"));
	}

	@Test
	public void updateInfoComesFromTheChannelThenTheVersionConfig() throws Exception {
		UpdateInfo info = UpgradeHelper.getUpgradeFullVerInfo();
		assertEquals("http://android.dl.videoapp.example/android/QvodPlugin_acoqqllq.apk", info.url);
		assertEquals("7d793037a0760186574b0282f2f435e7", info.md5);

		File data = tmp.newFolder();
		new File(data, "android").mkdirs();
		Files.write(new File(data, "android/markets_sdk.cfg").toPath(),
				"[kbgw00001]\nupgradeURL=http://a/x.apk\nmd5=00\n".getBytes());
		Files.copy(new File("stubs/data/p2p/android/version.cfg").toPath(),
				new File(data, "android/version.cfg").toPath());
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		new VideoAppRoutes(data).register(other);
		other.start();
		System.setProperty("videoapp.server", "http://127.0.0.1:" + other.getAddress().getPort());
		info = UpgradeHelper.getUpgradeFullVerInfo();
		other.stop(0);
		assertEquals("http://android.dl.videoapp.example/android/QvodPlugin.apk", info.url);
	}
}
