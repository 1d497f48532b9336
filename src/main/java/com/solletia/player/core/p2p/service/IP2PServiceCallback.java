/*
 * Defines the calls the P2P service makes back into a client: a changed VIP user state, a changed
 * P2P state, low disk space, and a finished download for a given hash. A client extends Stub,
 * implements the four methods and passes the object to IP2PService.registerCallback. The service
 * side gets it back through asInterface, which returns the object directly in the same process or
 * wraps it in P2PServiceCallbackProxy otherwise. On the receiving side, onTransact decodes each
 * call by its code and runs the matching method.
 */
package com.solletia.player.core.p2p.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** 
 * 返回状态码的接口
 * 供客户端注册回调，远程调用可能会回调这里的接口。注意：此处回调函数不能有阻塞操作。
 */
public interface IP2PServiceCallback extends IInterface  {
	public void onVipUserStateChanged(int state) throws RemoteException;

	public void onP2PStateChanged(int p2pStatus) throws RemoteException;

	public void onDiskSpaceNotEnough()throws RemoteException;

	public void onNetTaskDownloadComplete(String hash) throws RemoteException;

	public static abstract class Stub extends Binder implements IP2PServiceCallback {
		private static final String DESCRIPTOR = "com.solletia.player.core.p2p.service.IP2PServiceCallback";
	
		/**
		 * These codes must match those the proxy sends; each maps to one case in onTransact.
		 */
		static final int TRANSACTION_onVipUserStateChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onP2PStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onDiskSpaceNotEnough = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onNetTaskDownloadComplete = IBinder.FIRST_CALL_TRANSACTION + 3;
	
		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub()
		{
			// Lets queryLocalInterface return this object to callers in the same process, so they
			// skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an IP2PServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static IP2PServiceCallback asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IP2PServiceCallback)
				return (IP2PServiceCallback) iin;

			return new P2PServiceCallbackProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case IP2PServiceCallback.Stub.TRANSACTION_onVipUserStateChanged:
			{
			    data.enforceInterface(DESCRIPTOR);
				// The state arrives as a single int and is passed straight into the call.
				onVipUserStateChanged(data.readInt());
				reply.writeNoException();
				return true;
			}
			case IP2PServiceCallback.Stub.TRANSACTION_onP2PStateChanged:
			{
				data.enforceInterface(DESCRIPTOR);
				onP2PStateChanged(data.readInt());
				reply.writeNoException();
				return true;
			}
			case IP2PServiceCallback.Stub.TRANSACTION_onDiskSpaceNotEnough:
			{
				data.enforceInterface(DESCRIPTOR);
				onDiskSpaceNotEnough();
				reply.writeNoException();
				return true;
			}
			case IP2PServiceCallback.Stub.TRANSACTION_onNetTaskDownloadComplete:
			{
				data.enforceInterface(DESCRIPTOR);
				// The hash string is the only argument, read after the token check.
				String hash = data.readString();
				onNetTaskDownloadComplete(hash);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
