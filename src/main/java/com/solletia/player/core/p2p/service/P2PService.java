/*
 * Runs the P2P engine inside an Android service that clients reach through a binder. On creation
 * it records the current Wi-Fi state and registers a storage-mount receiver and a connectivity
 * receiver. The first start or bind intent that carries a library path builds a single
 * P2PServiceManager, sets it as P2PJniWrapper's callback object and starts it. The binder reads
 * serviceManager directly, so remote calls only reach the engine once that manager exists. On
 * destruction the receivers are removed, the manager is released and the whole process is ended.
 */
package com.solletia.player.core.p2p.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

/**
 *P2P服务
 */
public class P2PService extends Service {
	
	private final IBinder binder;
	/**
	 * manager代理
	 */
	P2PServiceManager serviceManager = null;
	
	public P2PService()
	{
		binder = new P2PServiceBinder(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Counts the first bind only; later binds arrive through onRebind because onUnbind returns
		// true.
		mBindCount++;
		Log.d(TAG, "onBind bind count: " + mBindCount);
		// A bind intent can create the manager too, so a client that binds without starting the
		// service still gets a manager when its intent carries the library path.
		createManager(intent);
		return binder;
	}

	@Override
	public void onRebind(Intent intent) 
	{
		super.onRebind(intent);
		mBindCount++;
		Log.d(TAG, "onRebind bind count: " + mBindCount);
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		mBindCount--;
		Log.d(TAG, "onUnbind bind count: " + mBindCount);
		// Returning true asks the system to call onRebind, not onBind, when a client binds again
		// after all clients have unbound.
		return true;
	}


	@Override
	public void onCreate() 
	{
		super.onCreate();
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo;
		// Only the Wi-Fi state is recorded, with DISCONNECTED used when either the connectivity
		// manager or the Wi-Fi network info is unavailable.
		NetworkState = connectivityManager == null ? NetworkInfo.State.DISCONNECTED
				: ((wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)) == null
						? NetworkInfo.State.DISCONNECTED
						: wifiInfo.getState());
		Log.d(TAG, "onCreate");
		registerCardStateReceiver();
		registerConnectivityReceiver();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{
		Log.d(TAG, "onStart() called mBindCount:" + mBindCount + " startId:"
				+ startId);
		super.onStart(intent, startId);
		// On the first start the manager does not exist yet, so only repeat starts notify it;
		// createManager below then keeps the existing manager.
		if (serviceManager != null) 
		{
			serviceManager.onServiceStart();
		}
		createManager(intent);
		Log.w(TAG, "onStart() called over,is started by offical app ? " + startedByOfficialApp);
	}

	/**
	 * The bind intent carries the same extras as the start intent, so whichever comes first
	 * creates the manager.
	 */
	private void createManager(Intent intent)
	{
		if (intent != null) 
		{
			// Holding the lock keeps the null check and the creation together, so two intents
			// cannot each build a manager.
			synchronized (this)
			{
				// A missing extra counts as started by the official app, and the flag is rewritten
				// on every start or bind even when no manager is built.
				startedByOfficialApp = intent.getBooleanExtra(KEY_STARTED_BY_OFFICAL_APP, true);
				String libPath = intent.getStringExtra(KEY_P2P_LIB_PATH);
				// Without a library path no manager is built, and binder calls return their
				// not-started results; for example, runTask returns -1.
				if (libPath != null && serviceManager == null) 
				{
					serviceManager = new P2PServiceManager(getApplicationContext());
					serviceManager.setLibPath(libPath);
					P2PJniWrapper.setCallBackObj(serviceManager);
					serviceManager.startManager();
				}
			}
		}
	}

	@Override
	public void onDestroy() 
	{
		Log.d(TAG, "P2PService - onDestory");
		super.onDestroy();
		unregisterCardStateReceiver();
		unregisterConnectivityReceiver();
		if (serviceManager != null) 
		{
			// Release is called statically and only when this instance built a manager.
			P2PServiceManager.release();
		}
		//进程结束
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	private static final String KEY_P2P_LIB_PATH = "P2P_LIB_PATH";
	public static final String KEY_STARTED_BY_OFFICAL_APP = "KEY_STARTED_BY_OFFICAL_APP";
	private boolean startedByOfficialApp = false;
	private final static String TAG = "P2PService";
	private BroadcastReceiver mountReceiver; // SD卡监听
	private BroadcastReceiver connectivityReceiver; // 网络监听
	private int mBindCount = 0; // Bind数量
	NetworkInfo.State NetworkState; // wifi连接状态

	/**
	 * 注册网络侦听器
	 */
	private void registerConnectivityReceiver() 
	{
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectivityReceiver = new P2PConnectivityReceiver(this);
		registerReceiver(connectivityReceiver, intentFilter);
	}

	/**
	 * 取消网络侦听器
	 */
	private void unregisterConnectivityReceiver() 
	{
		if(connectivityReceiver != null)
		{
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
	}


	/**
	 * 注册SD卡侦听器
	 */
	private void registerCardStateReceiver() 
	{
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media mount broadcasts carry file: URIs, so without this data scheme the filter would
		// match none of them.
		intentFilter.addDataScheme("file");
		mountReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
			}
		};
		registerReceiver(mountReceiver, intentFilter);
	}

	/**
	 * 取消SD卡侦听器
	 */
	private void unregisterCardStateReceiver() 
	{
		if (mountReceiver != null) 
		{
			unregisterReceiver(mountReceiver);
			mountReceiver = null;
		}
	}
}
