/*
 * A binder callback through which the service pushes byte arrays to the component that registered
 * it. The stub receives the transaction and calls onDataReceived. The proxy packs the bytes and
 * sends them; RemoteRequestStub creates it for callbacks that come from another process.
 */
package com.tencent.qqbrowsertv.game.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteEventCallback extends IInterface
{
  void onDataReceived(byte[] data) throws RemoteException;

  public static abstract class RemoteEventCallbackStub extends Binder implements RemoteEventCallback
  {
    /**
     * The proxy writes this token first and the stub's enforceInterface checks it, so both sides
     * must carry the same string.
     */
    private static final String DESCRIPTOR = "com.tencent.qqbrowsertv.game.service.IRemoteEventCallback";

    public RemoteEventCallbackStub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * The interface query is answered with the descriptor, and unknown codes go to Binder's
     * default handling.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean res = true;
      switch (code)
      {
      default:
        res = super.onTransact(code, data, reply, flags);
        break;
      case 1598968902://INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        break;
      // The bytes must be read in the order the proxy wrote them, after the token check. The reply
      // then carries only the no-exception header.
      case 1:
        data.enforceInterface(DESCRIPTOR);
        byte[] bytes = data.createByteArray();
        onDataReceived(bytes);
        reply.writeNoException();
      }

      return res;
    }

    static final class RemoteEventCallbackProxy
      implements RemoteEventCallback
    {
      private IBinder remote;

      RemoteEventCallbackProxy(IBinder remote)
      {
        this.remote = remote;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      public final void onDataReceived(byte[] bytes) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // This literal must stay equal to DESCRIPTOR, or enforceInterface on the receiving side
          // rejects the call.
          data.writeInterfaceToken("com.tencent.qqbrowsertv.game.service.IRemoteEventCallback");
          data.writeByteArray(bytes);
          // Code 1 must match the stub's case 1. Flags 0 make this a two-way call that blocks
          // until the receiver's onDataReceived returns.
          this.remote.transact(1, data, reply, 0);
          // Rethrows an exception that the receiving side wrote into the reply.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

    }

  }

}
