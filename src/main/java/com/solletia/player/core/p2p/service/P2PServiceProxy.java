package com.solletia.player.core.p2p.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * Client-side proxy for IP2PService that marshals each call into a Parcel and sends it through the
 * remote IBinder. Every method follows one pattern. It obtains a data Parcel and a reply Parcel,
 * writes the interface token and then the arguments in a fixed order, and transacts with a
 * per-method code from 1 to 12. It then calls readException so a failure on the service side is
 * rethrown here, reads any result, and recycles both Parcels in finally. The code numbers and
 * argument order form the wire format and must match the receiving stub.
 */
final class P2PServiceProxy implements IP2PService {
	/**
	 * The remote service's binder; asBinder returns it unchanged so the framework can identify the
	 * proxy by it.
	 */
	private IBinder					binder;

	P2PServiceProxy(IBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public final IBinder asBinder()
	{
		return binder;
	}

	/**
	 * 注册回调
	 * 
	 * @param callback
	 * @throws RemoteException
	 */
	@Override
	public final void registerCallback(IP2PServiceCallback callback)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// A null callback is sent as a null binder instead of failing locally.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			// Flag 0 makes this a two-way call that blocks until the service replies, so the reply
			// can be read afterwards.
			binder.transact(1, data, reply, 0);
			// Rethrows any exception the service wrote into the reply, so it must come before any
			// result is read.
			reply.readException();
		} finally
		{
			// Recycling in finally returns both Parcels to the pool even when transact or
			// readException throws.
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 取消注册回调
	 * 
	 * @param callback
	 * @throws RemoteException
	 */
	@Override
	public final void unregisterCallback(IP2PServiceCallback callback)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			// The payload is identical to registerCallback's; only code 2 instead of 1 selects the
			// other method.
			binder.transact(2, data, reply, 0);
			reply.readException();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}	

	/**
	 * 以播放方式开始一个P2P任务
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return -1:P2P服务未启动
	 * @throws RemoteException
	 */
	@Override
	public final int runTask(String hash) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeString(hash);
			binder.transact(3, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 检查P2P服务是否在运行
	 * 
	 * @return 返回P2P服务启动状态
	 * @throws RemoteException
	 */
	@Override
	public final boolean isP2PStared() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// No arguments follow the token; the code alone selects the query.
			binder.transact(4, data, reply, 0);
			reply.readException();
			int ret = reply.readInt();
			// The boolean travels as an int, so any nonzero value reads as true.
			return ret != 0;
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 暂停一个下载任务
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public final int pauseTask(String hash) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeString(hash);
			binder.transact(5, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 查询指定的下载任务速率
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return 下载速度
	 * @throws RemoteException
	 */
	@Override
	public final int queryDownloadRateByHash(String hash) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeString(hash);
			binder.transact(6, data, reply, 0);
			reply.readException();
			int ret = reply.readInt();
			return ret;
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * 查询指定的下载任务的Bit Info
	 * 
	 * @param hash
	 *            任务的hash值
	 * @return 当前下载任务的Bit Info
	 * @throws RemoteException
	 */
	@Override
	public final TaskBitInfo queryBitInfo(String hash) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		TaskBitInfo localTaskBitInfo;
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeString(hash);
			binder.transact(7, data, reply, 0);
			reply.readException();
			// A leading int flags whether a TaskBitInfo follows: nonzero means CREATOR reads its
			// fields from the reply, and zero means the service returned null.
			if (reply.readInt() != 0)
			{
				localTaskBitInfo = TaskBitInfo.CREATOR.createFromParcel(reply);
			} else
			{
				localTaskBitInfo = null;
			}
		} finally
		{
			reply.recycle();
			data.recycle();
		}
		// The object is built from the reply before the finally block recycles it, so returning it
		// afterwards does not touch the recycled Parcel.
		return localTaskBitInfo;
	}

	/**
	 * 设置播放位置
	 * 
	 * @param hash
	 *            任务的hash值
	 * @param position
	 *            播放位置
	 * @return
	 * @throws RemoteException
	 */
	@Override
	public final int setFileIndexPosition(String hash, long position)
			throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			data.writeString(hash);
			// The position is written after the hash, which is the order the receiving side must
			// read them in.
			data.writeLong(position);
			binder.transact(8, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}
	
	/**
	 * 设置是否使用3G网络
	 * 
	 * @param use
	 *            是否使用
	 * @throws RemoteException
	 */
	@Override
	public final void setCanUse3G(boolean use) throws RemoteException 
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try 
		{
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			// The boolean is sent as an int, 1 for true and 0 for false.
			_data.writeInt(use ? 1 : 0);
			binder.transact(9, _data, _reply, 0);
			_reply.readException();
		} finally 
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	/**
	 * 通知服务播放已开始
	 * 
	 * @param taskId
	 *            当前播放的任务
	 * @throws RemoteException
	 */
	@Override
	public final void playStarted(String taskId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(taskId);
			binder.transact(10, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}

	/**
	 * 通知服务播放已停止
	 * 
	 * @param taskId
	 *            要停止的任务
	 * @throws RemoteException
	 */
	@Override
	public final void playStoped(String taskId) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try
		{
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(taskId);
			binder.transact(11, _data, _reply, 0);
			_reply.readException();
		} finally
		{
			_reply.recycle();
			_data.recycle();
		}
	}
	
	@Override
	public final int setPlayFileRate(String taskID, int rate) throws RemoteException
	{
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try 
		{
			_data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PService");
			_data.writeString(taskID);
			_data.writeInt(rate);
			binder.transact(12, _data, _reply, 0);
			_reply.readException();
			// The result is read only after readException, so a remote failure throws before any
			// value is returned.
			return _reply.readInt();
		} finally 
		{
			_reply.recycle();
			_data.recycle();
		}
	}
}
