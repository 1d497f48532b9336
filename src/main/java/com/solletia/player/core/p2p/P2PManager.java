/*
 * Process-wide client for the P2P service. The first getP2PManagerByUnOfficalApp call creates the
 * single instance and starts and binds P2PService; P2PServiceConnection fills in the remote
 * interface once binding completes. Remote callbacks and connection events are posted as handler
 * messages, and P2PManagerHandler turns them back into the fire methods, which update state and
 * notify the listener lists. Task and playback calls go to the remote service while it is bound
 * and return a fallback value otherwise. release unbinds, resets state and drops the singleton, so
 * the next get call starts over.
 */
package com.solletia.player.core.p2p;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.solletia.player.core.p2p.service.IP2PService;
import com.solletia.player.core.p2p.service.IP2PServiceCallback;
import com.solletia.player.core.p2p.service.P2PService;
import com.solletia.player.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

public class P2PManager implements IP2PManager {
	private static P2PManager instance;
	
	/**
	 * Set at the start of release so that a later onServiceDisconnected is not reported as a
	 * crash; reset to false on each bind.
	 */
	boolean released = false;

	private Context context;

	/**
	 * P2P服务远程接口
	 */
	IP2PService service;

	/***
	 * 服务连接监听器
	 */
	private P2PServiceConnection serviceConnection;

	/***
	 * p2p状态通知回调函数表
	 */
	private List<IP2PStateChangedListener> stateListeners = new ArrayList<IP2PStateChangedListener>(2);
	
	/***
	 * vip账号状态通知回调函数表
	 */
	private List<IVipUserStateChangedListener> vipListeners = new ArrayList<IVipUserStateChangedListener>(2);
	/**
	 * P2P添加磁盘空间已满点通知
	 */
	private List<IP2PErrorDiskNotEnough> diskFullListeners = new ArrayList<IP2PErrorDiskNotEnough>(2);

	/***
	 * P2P模块当前状态（一经修改，必须立刻通知所有listener）
	 */
	int state = P2P_STATE_UNINITED;

	/**
	 * 将服务回调转发给各监听器的 handler
	 */
	P2PManagerHandler handler;
	
	/**
	 * These callbacks run on binder threads, so each one only posts a message; the what codes 0, 1
	 * and 2 must match the cases in P2PManagerHandler.
	 */
	IP2PServiceCallback.Stub serviceCallback = new IP2PServiceCallback.Stub(){
		@Override
		public void onVipUserStateChanged(int state) throws RemoteException {
			AppLog.debug("P2PManager", "mP2PServiceCallback onVipUserStateChanged,state: " + state);
			Message m = handler.obtainMessage();
			m.what = 0;
			m.arg1 = state;
			handler.sendMessage(m);
		}

		@Override
		public void onP2PStateChanged(int state) throws RemoteException {
			AppLog.debug("P2PManager", "mP2PServiceCallback onP2PStateChanged,state: " + state);
			sendP2PStateChangedMessage(state);
		}

		@Override
		public void onNetTaskDownloadComplete(String szHash)
				throws RemoteException {
		}
		
		@Override
		public void onDiskSpaceNotEnough() throws RemoteException {
			AppLog.debug("P2PManager", "mP2PServiceCallback onDiskSpaceNotEnough");
			handler.sendEmptyMessage(2);
		}

	};

	/**
	 * Runs on the handler thread. It stores the state before notifying and iterates over a copy of
	 * the list, so a listener may add or remove listeners while it is being called.
	 */
	void fireP2PStateChanged(int state) {
		this.state = state;
		List<IP2PStateChangedListener> l = new ArrayList<IP2PStateChangedListener>(this.stateListeners);

		for (int i = 0, cnt = l.size(); i < cnt; i++) {
			l.get(i).onP2PStateChanged(state);
		}
	}
	
	
	/**
	 * Iterates over a copy of vipListeners for the same reason as fireP2PStateChanged; the
	 * argument is the arg1 that the service passed to onVipUserStateChanged.
	 */
	void fireVipStateChanged(int vipAvailableTime) {
		List<IVipUserStateChangedListener> l = new ArrayList<IVipUserStateChangedListener>(this.vipListeners);

		for (int i = 0, cnt = l.size(); i < cnt; i++) {
			l.get(i).onVipUserStateChanged(vipAvailableTime);
		}
	}

	void fireP2PErrorWithDiskFull() {

		List<IP2PErrorDiskNotEnough> l = new ArrayList<IP2PErrorDiskNotEnough>(this.diskFullListeners);
		int ls_size = l.size();
		AppLog.debug("P2PManager", "fireP2PErrorWithDiskFull is called in UI thread ! ls size "+Integer.toString(ls_size));
		for(int i=0;i<ls_size;i++){
			AppLog.debug("P2PManager", "onP2pErrorWithDiskNotEnough is called in UI thread !");
			l.get(i).onP2pErrorWithDiskNotEnough();
		}
	}
	
	/**
	 * Posts the state as a what=1 message so that listeners run on the handler's thread rather
	 * than on the caller's thread.
	 */
	public void sendP2PStateChangedMessage(int state){
		if(handler == null){
			handler = new P2PManagerHandler(this);
		}else{
			Message m = handler.obtainMessage();
			m.what = 1;
			m.arg1 = state;
			handler.sendMessage(m);
		}
		
	}
	
	boolean initialized = false;

	/**
	 * Private constructor so clients would not create instnace of Singleton
	 * class
	 */
	private P2PManager(Context context) {
		this.context = context;
		// The no-argument Handler constructor binds to the calling thread's Looper, so the first
		// getP2PManagerByUnOfficalApp call must come from a thread that has one, and every
		// listener callback then runs on that thread.
		this.handler = new P2PManagerHandler(this);
	}
	
	/**
	 * 返回单例，首次调用时创建实例并绑定P2P服务
	 */
	public static synchronized IP2PManager getP2PManagerByUnOfficalApp(Context context, String libPath) {
		// The method is synchronized, so concurrent first calls bind only once; later calls return
		// the existing instance and ignore their context and libPath.
		if(instance == null){
			instance = new P2PManager(context);
			instance.bindToService(false, libPath);
			AppLog.info("P2PManager", "getP2PManager");
		}
		return instance;
	}

	public static boolean hasInstance() {
		if (instance == null) {
			return false;
		}
		return true;
	}

	/**
	 * Polls isP2PStared every 50 ms on a new thread after binding. It stops quietly if service
	 * becomes null (after release or a disconnect) or if a remote call throws; otherwise it sets
	 * INITED and posts it to listeners.
	 */
	final void notifyP2pState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						if (service == null) {
							return;
						}

						if (service.isP2PStared()) {
							break;
						}
						Thread.sleep(50);
					}
					AppLog.info("P2PManager",
							"P2PServiceConnection-onServiceConnected p2p started ,so call back");
					// This is written from the worker thread before the message is posted, so
					// getState can report INITED shortly before listeners are told.
					state = P2P_STATE_INITED;
					sendP2PStateChangedMessage(state);
				} catch (RemoteException re) {
					re.printStackTrace();
				} catch (InterruptedException ire) {
					ire.printStackTrace();
				}
			}
		}).start();
	}

	

	/**
	 * Bind to service and obtain reference to service
	 */
	private void bindToService(boolean startedByOfficialApp, String libPath) {
		AppLog.debug("P2PManager", "bindToService");
		released = false;
		Intent serviceName = new Intent(context, P2PService.class);

		serviceConnection = new P2PServiceConnection(this);
		// Both extras reach the service through this Intent. startService keeps the service
		// running on its own, and bindService with BIND_AUTO_CREATE delivers the binder to
		// serviceConnection.
		serviceName.putExtra(KEY_STARTED_BY_OFFICAL_APP, startedByOfficialApp);
		serviceName.putExtra(P2P_LIB_PATH, libPath); 
		context.startService(serviceName);
		context.bindService(serviceName, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solletia.player.core.p2p.IP2PManager#getState()
	 */
	@Override
	public int getState() {
		return this.state;
	}

	/***
	 * 添加P2P模块状态变化回调函数
	 */
	@Override
	public void addP2PStateChangedListener(IP2PStateChangedListener l) {
		// Duplicates are not checked, so a listener added twice fires twice; remove drops only one
		// occurrence.
		this.stateListeners.add(l);
		AppLog.debug("P2PManager", "addP2PStateChangedListener called l size :"+this.stateListeners.size());
	}

	@Override
	public void removeP2PStateChangedListener(IP2PStateChangedListener l) {
		this.stateListeners.remove(l);
		AppLog.debug("P2PManager", "removeP2PStateChangedListener called l size :"+this.stateListeners.size());
	}

	/***
	 * 运行一个任务
	 * 
	 * @param szHash
	 */
	public int runTask(String szHash) {
		// -1000 means there is no bound service or the remote call threw; otherwise the service's
		// own result is returned.
		try {
			if (null == this.service)
				return -1000;
			else
				return this.service.runTask(szHash);

		} catch (Exception e) {
			return -1000;
		}

	}

	/**
	 * 暂停一个任务
	 * 
	 * @param szHash
	 */
	public int pauseTask(String szHash) {
		// Uses the same -1000 fallback as runTask.
		try {
			if (null == this.service)
				return -1000;
			else
				return this.service.pauseTask(szHash);

		} catch (Exception e) {
			e.printStackTrace();
			return -1000;
		}
	}

	/**
	 * 查询下载速度
	 * 
	 * @param szHash
	 */
	public int queryDownloadRateByHash(String szHash) {
		// Returns 0 both when unbound and on error, so either case looks the same as a real rate
		// of zero.
		try {
			if (null == this.service){
				return 0;
			}else{
				return this.service.queryDownloadRateByHash(szHash);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}

	}

	/***
	 * 释放资源
	 */
	public void release() {
		// Set first so that a disconnect arriving during or after unbinding does not become a
		// CRASHED state.
		released = true;
		AppLog.info("P2PManager", "release");
		if (this.context != null ) {
			if(serviceConnection != null) {
				this.context.unbindService(serviceConnection);
				AppLog.info("P2PManager", "unbindService");
				service = null;
				serviceConnection = null;
			}
		}
		this.state = P2P_STATE_UNINITED;
		// Clears the static singleton, so the next getP2PManagerByUnOfficalApp call builds a new
		// manager and binds again; listeners registered on this instance are dropped and must be
		// added again.
		this.instance = null;
		this.stateListeners.clear();
		this.vipListeners.clear();
		this.diskFullListeners.clear();
	}

	/**
	 * 查询文件的下载进度信息
	 * @param szHash
	 */
	public TaskBitInfo queryBitInfo(String szHash) {
		try {
			// Returns null when unbound or when the remote call throws, so callers must check for
			// null.
			if(null!=this.service) {
				return this.service.queryBitInfo(szHash);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public int setFileIndexPosition(String hash,long lOffset){
		try{
			// Uses the same -1000 fallback as runTask.
			if(null==this.service){
				return -1000;
			}else{
				return this.service.setFileIndexPosition(hash, lOffset);
			}
		}catch(Exception e){
			e.printStackTrace();
			return -1000;
		}
	}

	/**
	 * 通知p2p模块，某个文件正在播放
	 * @param szHash
	 */
	@Override
	public void playStarted(String szHash) {
		try {
			if(null!=this.service) {
				this.service.playStarted(szHash);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知p2p模块，某个文件已经停止播放
	 * @param szHash
	 */
	@Override
	public void playStoped(String szHash) {
		try{
			if(null!=this.service) {
				this.service.playStoped(szHash);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改P2P上传下载时候是否能使用3G网络
	 * 
	 * @param canUse 为true，可以使用
	 */
	@Override
	public int setCanUse3G(boolean canUse){
		try{
			if(null != this.service){
				this.service.setCanUse3G(canUse);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// The result is 0 on every path, whether or not the service was reached.
		return 0;
	}

	@Override
	public void addP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough l) {
		this.diskFullListeners.add(l);
		
		AppLog.debug("P2PManager", "addP2PErrorWithDiskFullListener called l size :"+this.diskFullListeners.size());
	}
	
	@Override
	public void removeP2PErrorWithDiskFullListener(IP2PErrorDiskNotEnough l) {
		this.diskFullListeners.remove(l);
		
		AppLog.debug("P2PManager", "removeP2PErrorWithDiskFullListener called l size :"+this.diskFullListeners.size());
	}
	
	/**
	 * 修改P2P文件播放比特率
	 * 
	 * @param szHash HASH
	 * @param rate 比特率
	 */
	public int setPlayFileRate(String szHash, int rate){
		try{
			if(null != this.service){
				return this.service.setPlayFileRate(szHash, rate);
			}else{
				AppLog.debug("P2PManager", "setPlayFileRate mP2PService is null");
			}
		}catch(Exception e){
			e.printStackTrace();
			AppLog.debug("P2PManager", "setPlayFileRate mP2PService Exception!");
		}            
		// Unlike runTask and the other task calls, the fallback here is -1.
		return -1;
	}

	@Override
	public boolean isP2pStarted() {
		// True only in INITED; the interim -1 posted on connect, UNINITED and CRASHED all give
		// false.
		if(this.state==IP2PManager.P2P_STATE_INITED) {
			return true;
		} else {
			return false;
		}
	}

}
