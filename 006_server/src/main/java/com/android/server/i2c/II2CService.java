/*
 * Carries I2C calls across Binder. A client's Proxy writes each call into a Parcel under a
 * transaction code, and the service's Stub subclass decodes it in onTransact, calls the abstract
 * method and writes the result back. openI2C takes an interface number while the close, read,
 * write and address calls take an int fd; listInterfaces returns an int array and every other call
 * a Bundle. Proxy and Stub must keep the same field order and share the codes declared at the end
 * of Stub.
 */
package com.android.server.i2c;

/**
 * Binder interface of the I2C service: I2C interfaces opened by descriptor.
 */
public interface II2CService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.i2c.II2CService
	{
		/**
		 * Interface token both sides write and check; a request carrying a different token is
		 * rejected by enforceInterface.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.i2c.II2CService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a II2CService, generating a proxy if needed. */
		public static com.android.server.i2c.II2CService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A binder living in this process returns the Stub itself so calls skip marshalling;
			// any other binder gets a Proxy that marshals every call.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.i2c.II2CService))) {
				return ((com.android.server.i2c.II2CService)iin);
			}
			return new com.android.server.i2c.II2CService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				// Framework descriptor query, answered without checking a token.
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_openI2C:
			{
				// Checked before any argument is read, so a foreign request never reaches openI2C.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.openI2C(_arg0);
				reply.writeNoException();
				// A non-null Bundle is written after the marker 1, a null one as 0 alone; the
				// Proxy's readInt decides from this whether to unparcel a Bundle.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_closeI2C:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.closeI2C(_arg0);
				reply.writeNoException();
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_listInterfaces:
			{
				// Takes no argument beyond the token and writes its int array straight into the
				// reply, without the 1/0 marker the Bundle calls use.
				data.enforceInterface(DESCRIPTOR);
				int[] _result = this.listInterfaces();
				reply.writeNoException();
				// A null array is written as length -1, which createIntArray on the Proxy side
				// turns back into null.
				reply.writeIntArray(_result);
				return true;
			}
			case TRANSACTION_readData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				// numBytes is the second int, after the fd.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.readData(_arg0, _arg1);
				reply.writeNoException();
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_writeData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				byte[] _arg1;
				// Builds a new array sized from the length in the Parcel; a null array sent by the
				// Proxy arrives as null.
				_arg1 = data.createByteArray();
				android.os.Bundle _result = this.writeData(_arg0, _arg1);
				reply.writeNoException();
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setAddress:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setAddress(_arg0, _arg1);
				reply.writeNoException();
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			}
			// Unknown codes are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.i2c.II2CService
		{
			/**
			 * Binder the Proxy sends every call to and returns from asBinder.
			 */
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
			@Override public android.os.Bundle openI2C(int interfaceNumber) throws android.os.RemoteException
			{
				// Pooled Parcels, returned by recycle in the finally block even when transact or
				// readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(interfaceNumber);
					// Synchronous call: flags of 0 block until the service replies.
					mRemote.transact(Stub.TRANSACTION_openI2C, _data, _reply, 0);
					// Rethrows an exception written by the service before the result marker is
					// read.
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle closeI2C(int fd) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					mRemote.transact(Stub.TRANSACTION_closeI2C, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public int[] listInterfaces() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_listInterfaces, _data, _reply, 0);
					_reply.readException();
					// Reads the array the Stub wrote, or null if it wrote a null array.
					_result = _reply.createIntArray();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle readData(int fd, int numBytes) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(numBytes);
					mRemote.transact(Stub.TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle writeData(int fd, byte[] txData) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					// Writes the length and then the bytes, matching createByteArray in the Stub.
					_data.writeByteArray(txData);
					mRemote.transact(Stub.TRANSACTION_writeData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setAddress(int fd, int address) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(address);
					mRemote.transact(Stub.TRANSACTION_setAddress, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Numbered from FIRST_CALL_TRANSACTION in method order; the switch in onTransact and the
		 * Proxy methods must use the same value for each call, or a request would run the wrong
		 * method.
		 */
		static final int TRANSACTION_openI2C = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_closeI2C = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_listInterfaces = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_readData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_writeData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	}
	/**
	 * Methods the service implements by extending Stub; each may throw RemoteException when called
	 * through the Proxy.
	 */
	public android.os.Bundle openI2C(int interfaceNumber) throws android.os.RemoteException;
	public android.os.Bundle closeI2C(int fd) throws android.os.RemoteException;
	public int[] listInterfaces() throws android.os.RemoteException;
	public android.os.Bundle readData(int fd, int numBytes) throws android.os.RemoteException;
	public android.os.Bundle writeData(int fd, byte[] txData) throws android.os.RemoteException;
	public android.os.Bundle setAddress(int fd, int address) throws android.os.RemoteException;
}
