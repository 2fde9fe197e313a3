/*
 * Defines a Binder IPC contract for one socket session driven by strings: connect to a URL,
 * register a value, send a message under a key, close, and set a callback. Stub.asInterface gives
 * callers either the in-process implementation or a Proxy around a remote binder. Each Proxy
 * method writes the interface token and its arguments into a Parcel and transacts with a fixed
 * code; because every method returns void, it then only checks the reply for a reported exception.
 * Stub.onTransact reads the same fields in the same order and dispatches to the abstract methods a
 * service implements.
 */
package com.baidu.duer.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface WebSocketHandler
  extends IInterface
{
  public abstract void close()
    throws RemoteException;
  
  public abstract void connect(String url)
    throws RemoteException;
  
  public abstract void register(String value)
    throws RemoteException;
  
  public abstract void sendMessage(String key, String message)
    throws RemoteException;
  
  public abstract void setCallback(ServiceConnCallback callback)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements WebSocketHandler
  {
    private static final String DESCRIPTOR = "com.baidu.duer.aidl.WebSocketHandler";
    /**
     * onTransact and the Proxy use numeric literals, not these constants, so each method's code
     * must be kept equal on both sides by hand.
     */
    static final int TRANSACTION_close = 4;
    static final int TRANSACTION_connect = 1;
    static final int TRANSACTION_register = 2;
    static final int TRANSACTION_sendMessage = 3;
    static final int TRANSACTION_setCallback = 5;
    
    public Stub()
    {
      // Lets queryLocalInterface in asInterface find this object when caller and service share a
      // process.
      attachInterface(this, "com.baidu.duer.aidl.WebSocketHandler");
    }
    
    public static WebSocketHandler asInterface(IBinder binder)
    {
      // Null in gives null out, not a Proxy.
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.baidu.duer.aidl.WebSocketHandler");
      // A same-process implementation is returned directly; any other binder is wrapped so each
      // call is parceled.
      if ((localInterface != null) && ((localInterface instanceof WebSocketHandler))) {
        return (WebSocketHandler)localInterface;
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
      // Every case checks the token first and then reads arguments in the order the Proxy wrote
      // them; sendMessage reads the key before the message.
      switch (code)
      {
      case 1: 
        data.enforceInterface("com.baidu.duer.aidl.WebSocketHandler");
        connect(data.readString());
        reply.writeNoException();
        return true;
      case 2: 
        data.enforceInterface("com.baidu.duer.aidl.WebSocketHandler");
        register(data.readString());
        reply.writeNoException();
        return true;
      case 3: 
        data.enforceInterface("com.baidu.duer.aidl.WebSocketHandler");
        sendMessage(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case 4: 
        data.enforceInterface("com.baidu.duer.aidl.WebSocketHandler");
        close();
        reply.writeNoException();
        return true;
      case 5: 
        data.enforceInterface("com.baidu.duer.aidl.WebSocketHandler");
        // Rebuilds the client's callback from its binder so the service can call back into it.
        setCallback(ServiceConnCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      // Answers a descriptor query with the interface name and needs no token.
      case 1598968902: 
        reply.writeString("com.baidu.duer.aidl.WebSocketHandler");
        return true;
      default: 
        return super.onTransact(code, data, reply, flags);
      }
    }
    
    private static class Proxy
      implements WebSocketHandler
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
      
      public void close()
        throws RemoteException
      {
        // Both parcels are pooled and are recycled in finally whether or not the call throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.WebSocketHandler");
          // A blocking two-way call whose reply carries only the exception status, since close
          // returns nothing.
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void connect(String url)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.WebSocketHandler");
          data.writeString(url);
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
        return "com.baidu.duer.aidl.WebSocketHandler";
      }
      
      public void register(String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.WebSocketHandler");
          data.writeString(value);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void sendMessage(String key, String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.WebSocketHandler");
          data.writeString(key);
          data.writeString(message);
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setCallback(ServiceConnCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.baidu.duer.aidl.WebSocketHandler");
          // A null callback is sent as a null binder.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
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
    }
  }
}
