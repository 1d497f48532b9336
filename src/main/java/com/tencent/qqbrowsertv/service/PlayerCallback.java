/*
 * Defines the binder interface the player side uses to call back into the client that registered
 * it, to fetch the current play list and to report that playback stopped. Stub unpacks calls on
 * the client side. Proxy packs them and is built in PlayerBridge.Stub when the callback lives in
 * another process. Stub has no asInterface; the choice between the local object and a proxy is
 * made where the binder is received.
 */
package com.tencent.qqbrowsertv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface PlayerCallback extends IInterface {

    public abstract List getPlayList() throws RemoteException;

    public abstract void onPlaybackStopped() throws RemoteException;

    public static abstract class Stub extends Binder implements PlayerCallback {

        /**
         * Must equal the string that PlayerBridge.Stub passes to queryLocalInterface, or a
         * same-process callback would be wrapped in a Proxy.
         */
        private static final String DESCRIPTOR = "com.tencent.qqbrowsertv.service.IH5VideoPlayerCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // The exception marker is written before the list, matching Proxy.getPlayList,
                // which reads the exception first and then the list.
                case TRANSACTION_getPlayList: {
                    data.enforceInterface(DESCRIPTOR);
                    List list = getPlayList();
                    reply.writeNoException();
                    reply.writeTypedList(list);
                    return true;
                }
                case TRANSACTION_onPlaybackStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    onPlaybackStopped();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Package-private so that PlayerBridge.Stub can create it for a callback from another
         * process.
         */
        static final class Proxy implements PlayerCallback {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            // ------------------------------------------------------------------
            // PlayerCallback
            // ------------------------------------------------------------------

            @Override
            public final List getPlayList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getPlayList, data, reply, 0);
                    reply.readException();
                    // The list is rebuilt with PlayListItem.CREATOR, so the elements the Stub
                    // writes must be PlayListItem objects. A null list written by the Stub comes
                    // back as null.
                    return reply.createTypedArrayList(PlayListItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onPlaybackStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onPlaybackStopped, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Codes follow declaration order, and both sides must keep the same offsets.
         */
        static final int TRANSACTION_getPlayList = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPlaybackStopped = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

}
