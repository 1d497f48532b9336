package com.solletia.player.core.p2p.service;

import android.os.IInterface;
import android.os.RemoteException;

/** 
 * 返回状态码的接口
 * 供客户端注册回调，远程调用可能会回调这里的接口。注意：此处回调函数不能有阻塞操作。
 */
public interface IP2PServiceCallback extends IInterface  {
	public void onVipUserStateChanged(int state) throws RemoteException;

	public void onP2PStateChanged(int p2pStatus) throws RemoteException;

	public void onDiskSpaceNotEnough()throws RemoteException;

	/**
	 * The hash is read with readString, so a null sent by the service arrives here as null.
	 */
	public void onNetTaskDownloadComplete(String hash) throws RemoteException;
}
