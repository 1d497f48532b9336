/*
 * Client-side binder proxy for the callback interface. Each method writes the interface token and
 * its arguments into a pooled Parcel, makes a synchronous transact call with a fixed code, and
 * rethrows any exception the remote side wrote into the reply. The four methods send codes 1 to 4,
 * which the receiving stub must decode in the same order and with the same argument types. Both
 * parcels are recycled in finally blocks, so they go back to the pool even when the call throws.
 */
package com.solletia.player.core.p2p.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Marshals the callbacks to a callback living in another process. The codes match
 * IP2PServiceCallback.Stub.
 */
final class P2PServiceCallbackProxy implements IP2PServiceCallback {
	/**
	 * The remote object that every call is sent to; asBinder returns it so the framework can
	 * identify this proxy.
	 */
	private IBinder					binder;

	P2PServiceCallbackProxy(IBinder binder)
	{
		this.binder = binder;
	}

	@Override
	public final IBinder asBinder()
	{
		return binder;
	}

	@Override
	public final void onVipUserStateChanged(int state) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PServiceCallback");
			data.writeInt(state);
			// Flag 0 makes the call two-way, so it blocks until the other process has replied.
			binder.transact(1, data, reply, 0);
			// Rethrows an exception that the remote implementation wrote into the reply, so remote
			// failures surface to the caller here.
			reply.readException();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onP2PStateChanged(int p2pStatus) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PServiceCallback");
			data.writeInt(p2pStatus);
			binder.transact(2, data, reply, 0);
			reply.readException();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onDiskSpaceNotEnough() throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PServiceCallback");
			binder.transact(3, data, reply, 0);
			reply.readException();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public final void onNetTaskDownloadComplete(String hash) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.solletia.player.core.p2p.service.IP2PServiceCallback");
			// writeString accepts null, so a null hash arrives as null on the other side.
			data.writeString(hash);
			binder.transact(4, data, reply, 0);
			reply.readException();
		} finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
