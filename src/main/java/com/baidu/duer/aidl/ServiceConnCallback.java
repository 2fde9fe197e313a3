/*
 * Defines a Binder interface with five connection callbacks: a message, an error, a connection, a
 * disconnect and a kick. Stub is the receiving side: onTransact checks the interface token, reads
 * the arguments in the order Proxy writes them, and calls the matching method. Proxy is the
 * calling side: each method writes the token and arguments into a Parcel, sends them under its
 * transaction code, and waits for the reply. asInterface returns the local object when it lives in
 * the same process, and wraps the binder in a Proxy otherwise.
 */
package com.baidu.duer.aidl;

import android.os.IBinder;
import android.os.IInterface;

public interface ServiceConnCallback extends IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ServiceConnCallback {
		/**
		 * Both sides must use the same descriptor, because enforceInterface throws when the
		 * incoming token differs.
		 */
		private static final String DESCRIPTOR = "com.baidu.duer.aidl.ServiceConnCallback";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering this object lets queryLocalInterface return it directly when the caller
			// is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ServiceConnCallback interface, generating a proxy if
		 * needed.
		 */
		public static ServiceConnCallback asInterface(android.os.IBinder obj) {
			// A null binder gives a null interface rather than a Proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)
					&& iin instanceof ServiceConnCallback))
				return ((ServiceConnCallback) iin);
			return new Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are fixed offsets from FIRST_CALL_TRANSACTION, so adding or reordering methods
		 * changes them, and both sides must be built with the same numbering.
		 */
		static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_onDisConnect = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_onKick = IBinder.FIRST_CALL_TRANSACTION + 4;

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			// Answers the framework's query for the interface name with the descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onMessage: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				String _arg2;
				_arg2 = data.readString();
				this.onMessage(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.onError(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onConnected: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.onConnected(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDisConnect: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				// Reads must follow the Proxy's write order exactly (string, int, string, int), or
				// the values shift into the wrong parameters.
				int _arg1 = data.readInt();
				String _arg2;
				_arg2 = data.readString();
				boolean _arg3;
				// The boolean travels as an int, and any nonzero value reads as true, matching the
				// 1 or 0 the Proxy writes.
				_arg3 = (0 != data.readInt());
				this.onDisConnect(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onKick: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.onKick(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Unknown codes fall back to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Marshals each call into a transaction on the remote binder, and is used only when
		 * asInterface finds no local object.
		 */
		private static class Proxy implements ServiceConnCallback {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onMessage(String appId, String message, String connId) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(message);
					_data.writeString(connId);
					// Flag 0 makes this a two-way call that blocks until the other side has run
					// the method and replied.
					mRemote.transact(Stub.TRANSACTION_onMessage, _data, _reply, 0);
					// Rethrows an exception the other side wrote into the reply, and returns
					// normally after writeNoException.
					_reply.readException();
				} finally {
					// The finally block returns both parcels to the pool whether transact succeeds
					// or throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onError(String appId, String message) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onConnected(String DueUid, String appId) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(DueUid);
					_data.writeString(appId);
					mRemote.transact(Stub.TRANSACTION_onConnected, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onDisConnect(String appId, int errorCode, String message, boolean isFinalClosed)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeInt(errorCode);
					_data.writeString(message);
					// The boolean is written as 1 or 0 to match the int read in onTransact.
					_data.writeInt(((isFinalClosed) ? (1) : (0)));
					mRemote.transact(Stub.TRANSACTION_onDisConnect, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onKick(String appId, String message) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(appId);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_onKick, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Each callback may throw RemoteException when it is called across processes and the
	 * transaction fails.
	 */
	public void onMessage(String appId, String message, String connId) throws android.os.RemoteException;

	public void onError(String appId, String message) throws android.os.RemoteException;

	public void onConnected(String DueUid, String appId) throws android.os.RemoteException;

	public void onDisConnect(String appId, int errorCode, String message, boolean isFinalClosed) throws android.os.RemoteException;

	public void onKick(String appId, String message) throws android.os.RemoteException;
}
