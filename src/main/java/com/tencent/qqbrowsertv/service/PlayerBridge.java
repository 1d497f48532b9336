/*
 * Defines the binder interface through which a client asks the player service to play a list, hide
 * the player and register a PlayerCallback. Stub is the service side: onTransact unpacks each call
 * and invokes the matching method, which H5VideoService.PlayerBridgeBinder implements. Proxy is
 * the client side: each of its methods writes an interface token and its arguments into a parcel,
 * then calls transact. Both sides must agree on the descriptor, the transaction codes, and the
 * order in which arguments are written and read.
 */
package com.tencent.qqbrowsertv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface PlayerBridge extends IInterface {

    public abstract void registerCallback(PlayerCallback callback) throws RemoteException;

    public abstract void unregisterCallback() throws RemoteException;

    public abstract void play(List playList, long playIndex, long totalQty) throws RemoteException;

    public abstract void hidePlayer() throws RemoteException;

    public static abstract class Stub extends Binder implements PlayerBridge {

        /**
         * Written by every proxy call and checked by enforceInterface, so both processes must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.tencent.qqbrowsertv.service.IH5VideoPlayerBridge";

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process caller gets the Stub itself and calls it directly, skipping parceling. A
         * cross-process caller gets a Proxy. A null binder gives null.
         */
        public static PlayerBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);

            if (iface != null && iface instanceof PlayerBridge) {
                return (PlayerBridge) iface;
            }

            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_play:
                    // Throws SecurityException when the caller wrote a different interface token.
                    data.enforceInterface(DESCRIPTOR);

                    // The read order mirrors Proxy.play: typed list, then index, then count.
                    List playList = data.createTypedArrayList(PlayListItem.CREATOR);
                    long playIndex = data.readLong();
                    long totalQty = data.readLong();

                    play(playList, playIndex, totalQty);

                    // Marks success for readException on the proxy side.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_hidePlayer:
                    data.enforceInterface(DESCRIPTOR);
                    hidePlayer();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = data.readStrongBinder();
                    PlayerCallback local;
                    // A null binder, as sent by Proxy.registerCallback(null), registers null. That
                    // clears the callback in the same way as unregisterCallback.
                    if (binder == null) {
                        local = null;
                    } else {
                        // use the local callback object if it lives in this process, otherwise wrap the remote binder
                        IInterface iface = binder.queryLocalInterface("com.tencent.qqbrowsertv.service.IH5VideoPlayerCallback");
                        local = iface != null && iface instanceof PlayerCallback
                                ? (PlayerCallback) iface
                                : new PlayerCallback.Stub.Proxy(binder);
                    }
                    registerCallback(local);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling, which returns false for
            // them.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements PlayerBridge {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            // ------------------------------------------------------------------
            // PlayerBridge interface implementation
            // ------------------------------------------------------------------

            @Override
            public final void play(List playList, long playIndex, long totalQty) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                // readException rethrows an exception the service reported. The finally block
                // recycles both parcels whether the call succeeds or fails.
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes a -1 length for a null list, and the Stub's
                    // createTypedArrayList reads that back as null.
                    data.writeTypedList(playList);
                    data.writeLong(playIndex);
                    data.writeLong(totalQty);
                    remote.transact(TRANSACTION_play, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void hidePlayer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_hidePlayer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void registerCallback(PlayerCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder crosses; the Stub rebuilds a PlayerCallback from it.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION. Changing an offset on only
         * one side would route calls to the wrong method.
         */
        static final int TRANSACTION_play = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_hidePlayer = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
