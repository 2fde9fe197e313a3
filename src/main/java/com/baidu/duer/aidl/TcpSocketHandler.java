/*
 * Defines a Binder IPC contract for managing TCP connections keyed by a string tag. It covers
 * connecting to a host and port, sending text or a ByteArrayObj, checking connection state,
 * closing one or all connections, and registering a callback. Stub.asInterface turns an IBinder
 * into either the in-process implementation or a Proxy that marshals each call into a Parcel and
 * transacts with a numeric code. On the service side, Stub.onTransact reads the same fields in the
 * same order and calls the abstract methods a service subclass implements. Both sides must agree
 * on every code and on field order.
 */
package com.baidu.duer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface TcpSocketHandler
  extends IInterface
{
  public abstract void close(String tag)
    throws RemoteException;
  
  public abstract void closeAll()
    throws RemoteException;
  
  public abstract void connect(String tag, String host, int port)
    throws RemoteException;
  
  public abstract boolean isConnected(String tag)
    throws RemoteException;
  
  public abstract boolean sendByteArray(String tag, ByteArrayObj byteArrayObj)
    throws RemoteException;
  
  public abstract boolean sendMessage(String tag, String message)
    throws RemoteException;
  
  public abstract void setCallback(ServiceConnCallback callback)
    throws RemoteException;
  
  /**
   * Service-side base: a service subclasses it, implements the seven methods, and the Binder
   * framework delivers incoming calls through onTransact.
   */
  public static abstract class Stub
    extends Binder
    implements TcpSocketHandler
  {
    private static final String DESCRIPTOR = "com.baidu.duer.aidl.TcpSocketHandler";
    /**
     * The switch in onTransact and the Proxy transact calls use numeric literals rather than these
     * constants, so changing a value here alone has no effect; each method's code must match on
     * both sides.
     */
    static final int TRANSACTION_close = 4;
    static final int TRANSACTION_closeAll = 5;
    static final int TRANSACTION_connect = 1;
    static final int TRANSACTION_isConnected = 7;
    static final int TRANSACTION_sendByteArray = 3;
    static final int TRANSACTION_sendMessage = 2;
    static final int TRANSACTION_setCallback = 6;
    
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface find
      // it when caller and service share a process, so calls then skip parceling entirely.
      attachInterface(this, "com.baidu.duer.aidl.TcpSocketHandler");
    }
    
    public static TcpSocketHandler asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result before
      // use.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.baidu.duer.aidl.TcpSocketHandler");
      // In the same process the implementation itself is returned; otherwise every call goes
      // through a Proxy over the remote binder.
      if ((localInterface != null) && ((localInterface instanceof TcpSocketHandler))) {
        return (TcpSocketHandler)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Each case first checks the token the Proxy wrote (enforceInterface throws
      // SecurityException on a mismatch), then reads arguments in the exact order they were
      // written; connect, for example, reads tag, host, then port.
      switch (code)
      {
      case 1: 
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        connect(data.readString(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case 2: 
      {
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        boolean sent = sendMessage(data.readString(), data.readString());
        reply.writeNoException();
        // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats any nonzero
        // value as true.
        reply.writeInt(sent ? 1 : 0);
        return true;
      }
      case 3: 
      {
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        String tag = data.readString();
        // A leading int says whether an object follows: 0 means the caller passed null, and
        // anything else means CREATOR rebuilds the ByteArrayObj from the rest of the parcel.
        ByteArrayObj byteArrayObj = data.readInt() != 0 ? (ByteArrayObj)ByteArrayObj.CREATOR.createFromParcel(data) : null;
        boolean sent = sendByteArray(tag, byteArrayObj);
        reply.writeNoException();
        reply.writeInt(sent ? 1 : 0);
        return true;
      }
      case 4: 
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        close(data.readString());
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        closeAll();
        reply.writeNoException();
        return true;
      case 6: 
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        // The callback arrives as a raw binder and is turned back into a ServiceConnCallback
        // through its Stub, so the service can call into the client.
        setCallback(ServiceConnCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 7: 
      {
        data.enforceInterface("com.baidu.duer.aidl.TcpSocketHandler");
        boolean connected = isConnected(data.readString());
        reply.writeNoException();
        reply.writeInt(connected ? 1 : 0);
        return true;
      }
      // This code is a query for the interface descriptor, answered without enforceInterface
      // because the caller need not send a token.
      case 1598968902: 
        reply.writeString("com.baidu.duer.aidl.TcpSocketHandler");
        return true;
      // Codes not handled here fall back to Binder's default handling.
      default: 
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    private static class Proxy
      implements TcpSocketHandler
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void close(String tag)
        throws RemoteException
      {
        // Both parcels come from a pool, and the finally block recycles them even when transact or
        // readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          data.writeString(tag);
          // Flags 0 make this a blocking two-way call, so reply holds the service's outcome once
          // transact returns.
          this.mRemote.transact(4, data, reply, 0);
          // Rethrows an exception the service side reported in the reply instead of returning
          // normally.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void closeAll()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void connect(String tag, String host, int port)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          data.writeString(tag);
          data.writeString(host);
          data.writeInt(port);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.baidu.duer.aidl.TcpSocketHandler";
      }
      
      public boolean isConnected(String tag)
        throws RemoteException
      {
        // Starts false and turns true only when the reply int is nonzero; if an exception is
        // thrown, no value is returned at all.
        boolean connected = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          data.writeString(tag);
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          result = reply.readInt();
          if (result != 0) {
            connected = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return connected;
      }
      
      public boolean sendByteArray(String tag, ByteArrayObj byteArrayObj)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          data.writeString(tag);
          // Mirrors onTransact case 3: a 1 followed by the object's own fields, or a lone 0 for
          // null, so the service can tell a null argument apart.
          if (byteArrayObj != null)
          {
            data.writeInt(1);
            byteArrayObj.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean sendMessage(String tag, String message)
        throws RemoteException
      {
        boolean sent = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          data.writeString(tag);
          data.writeString(message);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          result = reply.readInt();
          if (result != 0) {
            sent = true;
          }
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
        return sent;
      }
      
      public void setCallback(ServiceConnCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.TcpSocketHandler");
          // A null callback is sent as a null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(6, data, reply, 0);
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
