/*
 * Defines the binder contract through which clients drive the P2P download service. Through it a
 * client starts and pauses tasks by hash, queries rates and bit info, sets a file position, allows
 * or forbids 3G, and reports when playback starts or stops and what play rate to use. Stub is the
 * service-side base: a concrete service extends it and implements the methods. asInterface gives a
 * client either that same object, when it lives in the caller's process, or a P2PServiceProxy that
 * marshals calls across processes. Each incoming transaction reaches onTransact, which reads the
 * arguments in a fixed order, calls the matching method and writes the reply, so the proxy must
 * write and read every parcel in exactly that order.
 */
package com.solletia.player.core.p2p.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.solletia.player.core.p2p.TaskBitInfo;

/**
 * P2P的服务
 * 通过AIDL暴露的接口，供客户端调用
 */
public interface IP2PService extends IInterface
{
	/**
	 * Each method is dispatched through its own TRANSACTION_ code in IP2PService.Stub. A new
	 * method needs a new code there and a matching case in onTransact.
	 */
	public abstract void registerCallback(IP2PServiceCallback cb) throws RemoteException;
	public abstract void unregisterCallback(IP2PServiceCallback cb) throws RemoteException;
	public abstract int runTask(String hash) throws RemoteException;
	public abstract boolean isP2PStared() throws RemoteException;
	public abstract int pauseTask(String hash) throws RemoteException;
	public abstract int queryDownloadRateByHash(String hash) throws RemoteException;
	public abstract TaskBitInfo queryBitInfo(String hash) throws RemoteException;
	public abstract int setFileIndexPosition(String hash, long position) throws RemoteException;
	public abstract void setCanUse3G(boolean canUse3G) throws RemoteException;
	
	void playStarted(String hash) throws RemoteException;
    void playStoped(String hash) throws RemoteException;
    int setPlayFileRate(String hash, int rate) throws RemoteException;

	/**
	 * Base class for the service implementation; the binder runtime calls its onTransact once for
	 * each remote call.
	 */
	public static abstract class Stub extends Binder implements IP2PService {
		/**
		 * Interface token: enforceInterface checks it on every incoming call and
		 * INTERFACE_TRANSACTION answers with it, so the proxy must send the same string.
		 */
		private static final String DESCRIPTOR = "com.solletia.player.core.p2p.service.IP2PService";
	
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION and the proxy has to use identical values;
		 * renumbering one here alone would send calls to the wrong method.
		 */
		static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_runTask = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_isP2PStared = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_pauseTask = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_queryDownloadRateByHash = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_queryBitInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setFileIndexPosition = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_setCanUse3G = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_playStarted = IBinder.FIRST_CALL_TRANSACTION + 9;
	    static final int TRANSACTION_playStoped = IBinder.FIRST_CALL_TRANSACTION + 10;
	    static final int TRANSACTION_setPlayFileRate = IBinder.FIRST_CALL_TRANSACTION + 11;
	
		/**
		 * Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
		 * find it when client and service share a process.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
	
		/**
		 * Returns null for a null binder, the object itself for a same-process binder, and
		 * otherwise a new proxy around the remote binder.
		 */
		public static IP2PService asInterface(IBinder obj) {		
			if (obj == null) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		
			if (iin != null && iin instanceof IP2PService) {
				return (IP2PService)iin;
			}

			return new P2PServiceProxy(obj);
		}
	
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
			case TRANSACTION_registerCallback:
			{
			    // Throws SecurityException if the parcel was not written with this interface's
			    // token, before any argument is read.
			    data.enforceInterface(DESCRIPTOR);
				// The callback arrives as a binder and is turned back into an IP2PServiceCallback
				// here; a null binder yields a null callback.
				registerCallback(IP2PServiceCallback.Stub.asInterface(data.readStrongBinder()));
				// The exception header goes first, because the caller reads it before any return
				// value.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				unregisterCallback(IP2PServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_runTask:
			{
				data.enforceInterface(DESCRIPTOR);
				String hash = data.readString();
				int ret = runTask(hash);
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_isP2PStared:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean ret = isP2PStared();
				reply.writeNoException();
				// Booleans travel as an int, 1 for true and 0 for false.
				reply.writeInt(ret ? 1 : 0);
				return true;
			}
			case TRANSACTION_pauseTask:
			{
				data.enforceInterface(DESCRIPTOR);
				String hash = data.readString();
				int ret = pauseTask(hash);
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_queryDownloadRateByHash:
			{
				data.enforceInterface(DESCRIPTOR);
				String hash = data.readString();
				int ret = queryDownloadRateByHash(hash);
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_queryBitInfo:
			{
				data.enforceInterface(DESCRIPTOR);
				String hash = data.readString();
				TaskBitInfo ret = queryBitInfo(hash);
				reply.writeNoException();	
				// A leading int marks presence: 1 is followed by the TaskBitInfo fields, while 0
				// means the method returned null.
				if (ret != null) {
					reply.writeInt(1);
					// Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object
					// as a return value.
					ret.writeToParcel(reply, 1);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setFileIndexPosition:
			{
				data.enforceInterface(DESCRIPTOR);
				String hash = data.readString();
				long position = data.readLong();
				int ret = setFileIndexPosition(hash, position);
				reply.writeNoException();
				reply.writeInt(ret);
				return true;
			}
			case TRANSACTION_setCanUse3G:
			{
				data.enforceInterface(DESCRIPTOR);
				// Any nonzero int is read as true.
				boolean canUse3G = (0 != data.readInt());
				setCanUse3G(canUse3G);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_playStarted:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String hash = data.readString();
	            playStarted(hash);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_playStoped:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String hash = data.readString();
	            playStoped(hash);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setPlayFileRate:
	        {
	            data.enforceInterface(DESCRIPTOR);
	            String hash = data.readString();
	            int rate = data.readInt();
	            int ret = setPlayFileRate(hash, rate);
	            reply.writeNoException();
	            reply.writeInt(ret);
	            return true;
	        }
			}
		
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}	
	}
}
