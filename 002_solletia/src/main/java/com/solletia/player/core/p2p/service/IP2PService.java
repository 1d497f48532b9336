package com.solletia.player.core.p2p.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * P2P的服务
 * 通过AIDL暴露的接口，供客户端调用
 */
public interface IP2PService extends IInterface
{
	/**
	 * Each method is dispatched through its own TRANSACTION_ code in IP2PService$Stub. A new
	 * method needs a new code there and a matching case in onTransact.
	 */
	public abstract void registerCallback(IP2PServiceCallback cb) throws RemoteException;
	public abstract void unregisterCallback(IP2PServiceCallback cb) throws RemoteException;
	public abstract int runTask(String hash) throws RemoteException;
	public abstract boolean isP2PStared() throws RemoteException;
	public abstract int pauseTask(String hash) throws RemoteException;
	public abstract int queryDownloadRateByHash(String hash) throws RemoteException;
	/**
	 * This may return null. The stub then sends only a 0 marker, with no TaskBitInfo after it.
	 */
	public abstract TaskBitInfo queryBitInfo(String hash) throws RemoteException;
	public abstract int setFileIndexPosition(String hash, long position) throws RemoteException;
	public abstract void setCanUse3G(boolean canUse3G) throws RemoteException;
	
	void playStarted(String hash) throws RemoteException;
    void playStoped(String hash) throws RemoteException;
    int setPlayFileRate(String hash, int rate) throws RemoteException;
}
