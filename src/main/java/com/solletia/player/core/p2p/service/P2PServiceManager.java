package com.solletia.player.core.p2p.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.solletia.player.core.p2p.IP2PManager;
import com.solletia.player.core.p2p.IP2pBuilder;
import com.solletia.player.core.setting.SettingStore;
import com.solletia.player.utils.AppLog;
import com.solletia.player.utils.NetworkUtils;
import com.solletia.player.utils.StorageUtils;

import java.io.File;

/**
 * The service side of P2P: starts the native engine, keeps the client callbacks, tells the engine
 * which task is playing and handles the engine's events (P2PNativeEventTask).
 */
public class P2PServiceManager implements IP2pBuilder {

	/**
	 * Name of the engine library, loaded from the app's library folder.
	 */
	private static final String P2P_LIBRARY = "p2p";

	/**
	 * Download folder under a storage root.
	 */
	private static final String CACHE_DIR = "/qvod/cache";

	String logTag = "P2PServiceManager";

	Context context;

	/**
	 * Hash of the task created last, null after a failed creation.
	 */
	String currentHash;

	volatile boolean playing;

	private volatile boolean started;

	private volatile boolean canUse3G;

	private String libPath;

	private String downloadPath;

	private final RemoteCallbackList<IP2PServiceCallback> callbacks = new RemoteCallbackList<IP2PServiceCallback>();

	/**
	 * Engine events run here, off the main thread, because they send stats over HTTP.
	 */
	private final Handler eventHandler;

	public P2PServiceManager(Context context) {
		this.context = context;
		HandlerThread thread = new HandlerThread("P2PEvent");
		thread.start();
		eventHandler = new Handler(thread.getLooper());
	}

	/**
	 * The engine must be loaded before P2PService hands this manager to setCallBackObj.
	 */
	public void setLibPath(String dir) {
		libPath = dir;
		AppLog.info(logTag, "load " + P2P_LIBRARY + " from " + dir);
		System.loadLibrary(P2P_LIBRARY);
	}

	/**
	 * Starts the engine on a worker thread, then reports state 1 (started) or 2 (failed) to the
	 * callbacks.
	 */
	public void startManager() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadPath = SettingStore.getDownloadPath(context);
				if (downloadPath == null) {
					String root = StorageUtils.getStoragePath();
					downloadPath = (root != null ? root : context.getFilesDir().getPath()) + getCacheDir();
				}
				new File(downloadPath).mkdirs();
				new File(getConfigPath()).mkdirs();
				int code = P2PJniWrapper.init(getConfigPath() + "/p2p.db",
						getConfigPath() + "/tmp", new P2pInitParam(P2PServiceManager.this));
				if (code == 0) {
					P2PJniWrapper.setDefaultDownPath(downloadPath);
					P2PJniWrapper.setSmallFile(isSmallFile());
					boolean wifi = NetworkUtils.isWifiConnected(context);
					P2PJniWrapper.setNetworkStatus(wifi || canUse3G);
					P2PJniWrapper.setUploadStatus(wifi);
					started = true;
				}
				AppLog.info(logTag, "startManager code = " + code + " path = " + downloadPath);
				broadcastState(code == 0 ? IP2PManager.P2P_STATE_INITED : IP2PManager.P2P_STATE_CRASHED);
			}
		}, "P2PStart").start();
	}

	public void onServiceStart() {
		AppLog.info(logTag, "onServiceStart started = " + started);
	}

	public static void release() {
		P2PJniWrapper.release();
	}

	public void onNetworkConnected() {
		P2PJniWrapper.setNetworkStatus(true);
		P2PJniWrapper.setUploadStatus(true);
	}

	/**
	 * Without Wi-Fi the engine keeps the network only when 3G may be used.
	 */
	public void onNetworkDisconnected() {
		P2PJniWrapper.setNetworkStatus(canUse3G && NetworkUtils.isNetworkAvailable(context));
		P2PJniWrapper.setUploadStatus(false);
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * 0 means not playing.
	 */
	public void setPlayState(int state) {
		playing = state != 0;
	}

	public int startTask(String hash) {
		return P2PJniWrapper.runTask(hash);
	}

	public int pauseTask(String hash) {
		return P2PJniWrapper.pauseTask(hash);
	}

	public void onPlayStarted(String hash) {
		playing = true;
		currentHash = hash;
		P2PJniWrapper.qnet_setPlayingTask(hash, true);
		P2PJniWrapper.qnet_setOnWhichPage(1);
	}

	public void onPlayStopped(String hash) {
		playing = false;
		P2PJniWrapper.qnet_setPlayingTask(hash, false);
	}

	public void registerCallback(IP2PServiceCallback callback) {
		if (callback != null) {
			callbacks.register(callback);
		}
	}

	public void unregisterCallback(IP2PServiceCallback callback) {
		if (callback != null) {
			callbacks.unregister(callback);
		}
	}

	public void setCanUse3G(boolean canUse) {
		canUse3G = canUse;
		if (!NetworkUtils.isWifiConnected(context)) {
			P2PJniWrapper.setNetworkStatus(canUse && NetworkUtils.isNetworkAvailable(context));
		}
	}

	public int setPlayFileRate(String hash, int rate) {
		return P2PJniWrapper.qnet_setPlayFileRate(hash, rate);
	}

	public boolean isP2PStarted() {
		return started;
	}

	public NetTaskInfo getTaskInfo(String hash) {
		return P2PJniWrapper.queryTask(hash);
	}

	/**
	 * Called by the engine, from any thread.
	 */
	public void postEventFromNative(int what, int arg1, int arg2, String arg3) {
		eventHandler.post(new P2PNativeEventTask(this, arg1, what, arg2, arg3));
	}

	String createTask(String url) {
		return P2PJniWrapper.createTask(url, IP2PManager.FLAG_CREATE_TASK_PLAY);
	}

	void onTaskReady() {
		AppLog.log(logTag, "task created again under " + downloadPath);
	}

	/**
	 * Root of another storage volume than the current download path, or null.
	 */
	static String getDefaultPath(P2PServiceManager manager) {
		File[] dirs = manager.context.getExternalFilesDirs(null);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (dirs[i] != null && manager.downloadPath != null
					&& !manager.downloadPath.startsWith(dirs[i].getPath())
					&& !manager.downloadPath.startsWith(rootOf(dirs[i].getPath()))) {
				return rootOf(dirs[i].getPath());
			}
		}
		return null;
	}

	private static String rootOf(String appDir) {
		int i = appDir.indexOf("/Android/data/");
		return i > 0 ? appDir.substring(0, i) : appDir;
	}

	/**
	 * The SIZE field of qvod://SIZE|HASH|NAME|, 0 when it cannot be read.
	 */
	static long getTaskSize(String url) {
		try {
			return Long.parseLong(url.substring("qvod://".length(), url.indexOf('|')));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The task could not be created for lack of space: forget it and tell the clients.
	 */
	static void resetTask(P2PServiceManager manager) {
		manager.currentHash = null;
		synchronized (manager.callbacks) {
			int n = manager.callbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					manager.callbacks.getBroadcastItem(i).onDiskSpaceNotEnough();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			manager.callbacks.finishBroadcast();
		}
	}

	static void onTaskCreated(P2PServiceManager manager) {
		P2PJniWrapper.runTask(manager.currentHash);
	}

	private void broadcastState(int state) {
		synchronized (callbacks) {
			int n = callbacks.beginBroadcast();
			for (int i = 0; i < n; i++) {
				try {
					callbacks.getBroadcastItem(i).onP2PStateChanged(state);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			callbacks.finishBroadcast();
		}
	}

	@Override
	public int getPort() {
		return 0;
	}

	@Override
	public int getMaxSpace() {
		return 0;
	}

	/**
	 * Relative, with a leading "/".
	 */
	@Override
	public String getCacheDir() {
		return CACHE_DIR;
	}

	@Override
	public String getConfigPath() {
		return context.getFilesDir().getPath() + "/p2p";
	}

	@Override
	public String getBackupPath() {
		return getConfigPath() + "/backup";
	}

	@Override
	public boolean isSmallFile() {
		return false;
	}

	@Override
	public boolean isEncode() {
		return false;
	}

	@Override
	public boolean autoUpdate() {
		return false;
	}
}
