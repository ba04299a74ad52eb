/*
 * Defines a Binder interface with two calls. Each call takes a format string and a message, either
 * text or raw bytes, and returns a string answer. Stub.asInterface gives a caller either the local
 * object or a Proxy. The Proxy writes the arguments into a Parcel and transacts. The remote Stub's
 * onTransact reads them back in the same order, calls its implementation and writes the answer.
 * Both sides share DESCRIPTOR and the TRANSACTION codes, so they must agree on these and on
 * argument order.
 */
package com.android.server.cloudconnector;

/**
 * Binder interface that answers the device requests sent to a target.
 */
public interface IDeviceRequestListener extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.cloudconnector.IDeviceRequestListener
	{
		/**
		 * Interface token that every Proxy call writes first and onTransact checks; asInterface
		 * also uses it as the key for the local lookup.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.cloudconnector.IDeviceRequestListener";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IDeviceRequestListener, generating a proxy if needed. */
		public static com.android.server.cloudconnector.IDeviceRequestListener asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// When the binder lives in this process, this returns the attached Stub, so local
			// callers skip marshalling; otherwise a Proxy is built.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.cloudconnector.IDeviceRequestListener))) {
				return ((com.android.server.cloudconnector.IDeviceRequestListener)iin);
			}
			return new com.android.server.cloudconnector.IDeviceRequestListener.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Answers the framework's descriptor query without calling the implementation.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_handleBinaryDeviceRequest:
			{
				// Throws if the caller's token differs from DESCRIPTOR, before any argument is
				// read.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Arguments are read in the order the Proxy wrote them: the format string, then
				// the byte array; changing either side alone misreads the data.
				_arg0 = data.readString();
				byte[] _arg1;
				_arg1 = data.createByteArray();
				java.lang.String _result = this.handleBinaryDeviceRequest(_arg0, _arg1);
				// The status header comes before the result because the Proxy's readException
				// consumes it before reading the string.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_handleDeviceRequest:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _result = this.handleDeviceRequest(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Other codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.cloudconnector.IDeviceRequestListener
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override public java.lang.String handleBinaryDeviceRequest(java.lang.String binaryFormat, byte[] message) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(binaryFormat);
					_data.writeByteArray(message);
					// Flags 0 make the call synchronous, so this thread waits until the Stub has
					// written the reply.
					mRemote.transact(Stub.TRANSACTION_handleBinaryDeviceRequest, _data, _reply, 0);
					// Rethrows an exception reported by the remote side instead of reading a
					// result.
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					// Both parcels return to the pool even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public java.lang.String handleDeviceRequest(java.lang.String binaryFormat, java.lang.String message) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(binaryFormat);
					_data.writeString(message);
					mRemote.transact(Stub.TRANSACTION_handleDeviceRequest, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Proxy and Stub select the method by this number alone, so both must be built with the
		 * same numbering.
		 */
		static final int TRANSACTION_handleBinaryDeviceRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_handleDeviceRequest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}
	public java.lang.String handleBinaryDeviceRequest(java.lang.String binaryFormat, byte[] message) throws android.os.RemoteException;
	public java.lang.String handleDeviceRequest(java.lang.String binaryFormat, java.lang.String message) throws android.os.RemoteException;
}
