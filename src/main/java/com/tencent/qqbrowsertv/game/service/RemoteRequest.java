/*
 * Defines the binder interface clients use to start the connection server on a port, stop it, read
 * its IP address and register a data callback. RemoteRequestStub is the service side: onTransact
 * unpacks each incoming Parcel by transaction code and calls the matching abstract method, which a
 * subclass implements. RemoteRequestProxy is the client side: each method writes the interface
 * token and arguments, transacts, then reads back any exception and the result. asInterface
 * chooses between using the stub directly and wrapping a remote binder in a proxy.
 */
package com.tencent.qqbrowsertv.game.service;

public interface RemoteRequest extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class RemoteRequestStub extends android.os.Binder implements com.tencent.qqbrowsertv.game.service.RemoteRequest
  {
    /**
     * The proxy writes this token at the start of every request and each stub case checks it with
     * enforceInterface, so both sides must hold the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.tencent.qqbrowsertv.game.service.IRemoteRequest";

    /** Construct the stub at attach it to the interface. */
    public RemoteRequestStub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.tencent.qqbrowsertv.game.service.IRemoteRequest interface,
     * generating a proxy if needed.
     */
    public static com.tencent.qqbrowsertv.game.service.RemoteRequest asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface, not a proxy.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the stub itself when the binder lives in this process, so
      // calls become plain method calls with no Parcel. For a binder from another process it
      // returns null, and a proxy wraps it.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tencent.qqbrowsertv.game.service.RemoteRequest))) {
        return ((com.tencent.qqbrowsertv.game.service.RemoteRequest) iin);
      }
      return new com.tencent.qqbrowsertv.game.service.RemoteRequest.RemoteRequestStub.RemoteRequestProxy(obj);
    }

    public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * Each case must read arguments in the order the proxy wrote them, and write the reply in the
     * order the proxy reads it: the no-exception header first, then any result. Codes not listed
     * fall through to Binder's default handling.
     */
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_startServer:
        {
          data.enforceInterface(DESCRIPTOR);
          long port;
          // The port travels as a long, matching the proxy's writeLong.
          port = data.readLong();
          java.lang.String _result = this.startServer(port);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_stopServer:
        {
          data.enforceInterface(DESCRIPTOR);
          this.stopServer();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getIpAddress:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _result = this.getIpAddress();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setEventCallback:
        {
          data.enforceInterface(DESCRIPTOR);
          // readStrongBinder gives null when the caller passed null, so setEventCallback(null)
          // arrives as null.
          android.os.IBinder binder = data.readStrongBinder();
          com.tencent.qqbrowsertv.game.service.RemoteEventCallback callback;
          if (binder == null) {
            callback = null;
          } else {
            // This literal must equal RemoteEventCallbackStub's DESCRIPTOR. A callback from this
            // process is used as it is. One from another process is wrapped, so its onDataReceived
            // calls go back across binder.
            android.os.IInterface iin = binder.queryLocalInterface("com.tencent.qqbrowsertv.game.service.IRemoteEventCallback");
            callback = ((iin!=null)&&(iin instanceof com.tencent.qqbrowsertv.game.service.RemoteEventCallback))
                ? ((com.tencent.qqbrowsertv.game.service.RemoteEventCallback) iin)
                : new com.tencent.qqbrowsertv.game.service.RemoteEventCallback.RemoteEventCallbackStub.RemoteEventCallbackProxy(binder);
          }
          this.setEventCallback(callback);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Holds the remote binder. Every method passes flags 0, so each call blocks until the
     * service's onTransact has returned.
     */
    private static final class RemoteRequestProxy implements com.tencent.qqbrowsertv.game.service.RemoteRequest
    {
      private android.os.IBinder remote;

      RemoteRequestProxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }

      public final android.os.IBinder asBinder()
      {
        return remote;
      }

      public final String startServer(long port) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(port);
          remote.transact(TRANSACTION_startServer, _data, _reply, 0);
          // readException rethrows an exception that the service side wrote into the reply. Only
          // after that is the string result read.
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          // Recycling in finally returns both Parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public final void stopServer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(TRANSACTION_stopServer, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public final java.lang.String getIpAddress() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(TRANSACTION_getIpAddress, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      public final void setEventCallback(com.tencent.qqbrowsertv.game.service.RemoteEventCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends the callback's binder, or null when there is none. The stub side turns it back
          // into a callback or a proxy.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          remote.transact(TRANSACTION_setEventCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

    }

    /**
     * The wire codes come from these constants, not from the order of the method declarations
     * below. The proxy and stub must use the same values.
     */
    static final int TRANSACTION_startServer = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
    static final int TRANSACTION_stopServer = (android.os.IBinder.FIRST_CALL_TRANSACTION+1);
    static final int TRANSACTION_getIpAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION+2);
    static final int TRANSACTION_setEventCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION+3);
  }

  public void setEventCallback(com.tencent.qqbrowsertv.game.service.RemoteEventCallback callback) throws android.os.RemoteException;
  public java.lang.String getIpAddress() throws android.os.RemoteException;
  public java.lang.String startServer(long port) throws android.os.RemoteException;
  public void stopServer() throws android.os.RemoteException;
}
