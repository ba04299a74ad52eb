/*
 * Carries calls on a CAN service across Binder. Stub.asInterface returns the local implementation
 * when the binder lives in this process, and a Proxy otherwise. Each Proxy method writes the
 * interface token and its arguments into a Parcel under one transaction code. Stub.onTransact
 * reads them back in the same order, calls the abstract method the service implements, and writes
 * the reply. Most results travel as an optional Bundle, and readData also returns values through
 * its int[] out-parameter. Both sides interoperate only while the descriptor, the codes and the
 * field order match exactly.
 */
package com.android.server.can;

/**
 * Binder interface of the CAN service: CAN interfaces opened by descriptor, frames read and written.
 */
public interface ICANService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.can.ICANService
	{
		/**
		 * Token written at the head of every request and checked by enforceInterface on arrival;
		 * attachInterface and queryLocalInterface also use it as the lookup key. If one side
		 * changes it alone, every call is rejected before it reaches the service.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.can.ICANService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR lets asInterface find it through
			// queryLocalInterface, so callers in the same process skip parceling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ICANService, generating a proxy if needed. */
		public static com.android.server.can.ICANService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns an object only when the binder was attached in this
			// process, and the instanceof check makes sure it really implements ICANService before
			// the cast.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.can.ICANService))) {
				return ((com.android.server.can.ICANService)iin);
			}
			// Any other binder belongs to another process, so calls go through a Proxy that
			// marshals them; each call here builds a fresh Proxy.
			return new com.android.server.can.ICANService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Each case reads the arguments in exactly the order the matching Proxy method writes
		 * them, calls the implementation, and then writes the no-exception header before any
		 * result, because the Proxy calls readException first.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Answers the descriptor query with the descriptor string and checks no token.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_openInterface:
			{
				// enforceInterface rejects a request whose leading token is not DESCRIPTOR before
				// any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.openInterface(_arg0);
				reply.writeNoException();
				// A null Bundle is sent as a single 0; otherwise a 1 is followed by the Bundle,
				// and the Proxy reads this flag to decide whether to build one.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_closeInterface:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.closeInterface(_arg0);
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
			case TRANSACTION_stopReading:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				boolean _result = this.stopReading(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_readData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int[] _arg1;
				_arg1 = data.createIntArray();
				boolean[] _arg2;
				_arg2 = data.createBooleanArray();
				int[] _arg3;
				_arg3 = data.createIntArray();
				// frameInfo is an out-parameter, so only its length crosses, with -1 standing for
				// null, and a fresh zeroed array of that length is built here for the
				// implementation to fill. For example, a caller passing new int[8] sends 8, the
				// service fills an int[8], and that array is sent back at the end of the reply.
				int _arg4_length = data.readInt();
				int[] _arg4;
				if ((_arg4_length<0)) {
					_arg4 = null;
				}
				else {
					_arg4 = new int[_arg4_length];
				}
				android.os.Bundle _result = this.readData(_arg0, _arg1, _arg2, _arg3, _arg4);
				reply.writeNoException();
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				// The filled array follows the Bundle, the order in which the Proxy reads them
				// back.
				reply.writeIntArray(_arg4);
				return true;
			}
			case TRANSACTION_writeData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				boolean _arg2;
				// Flags arrive as ints, and any nonzero value counts as true.
				_arg2 = (0!=data.readInt());
				boolean _arg3;
				_arg3 = (0!=data.readInt());
				byte[] _arg4;
				// The payload is rebuilt at whatever length the caller wrote; a null array written
				// by the caller arrives as null.
				_arg4 = data.createByteArray();
				android.os.Bundle _result = this.writeData(_arg0, _arg1, _arg2, _arg3, _arg4);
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
			case TRANSACTION_setBitrate:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setBitrate(_arg0, _arg1);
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
			// Codes not handled above fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client side used for binders in other processes. It holds only the remote binder and
		 * turns each method into one blocking transact call.
		 */
		private static class Proxy implements com.android.server.can.ICANService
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
			@Override public android.os.Bundle openInterface(int interfaceNumber) throws android.os.RemoteException
			{
				// Both parcels come from Parcel's pool and go back in the finally block, even when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(interfaceNumber);
					mRemote.transact(Stub.TRANSACTION_openInterface, _data, _reply, 0);
					// Rethrows any exception the service wrote in place of the no-exception
					// header, so the result is read only on success.
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle closeInterface(int fd) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					mRemote.transact(Stub.TRANSACTION_closeInterface, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public boolean stopReading(int fd) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					mRemote.transact(Stub.TRANSACTION_stopReading, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle readData(int fd, int[] filterIDs, boolean[] extIDs, int[] masks, int[] frameInfo) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeIntArray(filterIDs);
					_data.writeBooleanArray(extIDs);
					_data.writeIntArray(masks);
					// Only the length is sent, matching the Stub, which builds the array itself;
					// -1 marks a null frameInfo.
					if ((frameInfo==null)) {
						_data.writeInt(-1);
					}
					else {
						_data.writeInt(frameInfo.length);
					}
					mRemote.transact(Stub.TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
					// Copies the values the service wrote into the caller's own frameInfo array.
					// This is how readData returns frame details in addition to its Bundle.
					_reply.readIntArray(frameInfo);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle writeData(int fd, int frameID, boolean isExtended, boolean isRTR, byte[] frameData) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(frameID);
					_data.writeInt(((isExtended)?(1):(0)));
					_data.writeInt(((isRTR)?(1):(0)));
					_data.writeByteArray(frameData);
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
			@Override public android.os.Bundle setBitrate(int interfaceNumber, int bitrate) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(interfaceNumber);
					_data.writeInt(bitrate);
					mRemote.transact(Stub.TRANSACTION_setBitrate, _data, _reply, 0);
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
		 * Codes are numbered from FIRST_CALL_TRANSACTION in method order. Client and service must
		 * agree on them, so inserting or reordering a method changes the code of every later one.
		 */
		static final int TRANSACTION_openInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_closeInterface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_stopReading = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_readData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_writeData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setBitrate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
	}
	/**
	 * Each method throws RemoteException when the transaction fails. openInterface and setBitrate
	 * take an interface number, while closeInterface, stopReading, readData and writeData take an
	 * fd.
	 */
	public android.os.Bundle openInterface(int interfaceNumber) throws android.os.RemoteException;
	public android.os.Bundle closeInterface(int fd) throws android.os.RemoteException;
	public boolean stopReading(int fd) throws android.os.RemoteException;
	public android.os.Bundle readData(int fd, int[] filterIDs, boolean[] extIDs, int[] masks, int[] frameInfo) throws android.os.RemoteException;
	public android.os.Bundle writeData(int fd, int frameID, boolean isExtended, boolean isRTR, byte[] frameData) throws android.os.RemoteException;
	public android.os.Bundle setBitrate(int interfaceNumber, int bitrate) throws android.os.RemoteException;
}
