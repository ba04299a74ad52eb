/*
 * Defines a Binder interface through which a client works with SPI slaves: it opens and closes
 * them, reads, writes and transfers bytes, and sets transfer mode, word length and speed. Every
 * call except listInterfaces answers with a Bundle, which may be null. On the service side, Stub
 * decodes each incoming Parcel by its transaction code and hands the arguments to the abstract
 * methods, which an implementing class supplies. On the client side, Proxy writes the same
 * arguments in the same order under the same code. Because of this, the write order in each Proxy
 * method and the read order in the matching onTransact case must stay identical.
 */
package com.android.server.spi;

/**
 * Binder interface of the SPI service: SPI slaves opened by descriptor.
 */
public interface ISPIService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.spi.ISPIService
	{
		/**
		 * Proxy writes this token at the head of every request, and enforceInterface checks it
		 * before any argument is read. A mismatch fails the call with a SecurityException. The
		 * same string is also the reply to INTERFACE_TRANSACTION.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.spi.ISPIService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it from the
			// same process, so asInterface can return it directly instead of a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ISPIService, generating a proxy if needed. */
		public static com.android.server.spi.ISPIService asInterface(android.os.IBinder obj)
		{
			// A null binder yields a null interface rather than a proxy that would fail on its
			// first call.
			if ((obj==null)) {
				return null;
			}
			// When the binder lives in this process, the object registered in the constructor is
			// returned and calls run directly, with no parceling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.spi.ISPIService))) {
				return ((com.android.server.spi.ISPIService)iin);
			}
			// For a remote binder, each method call becomes a transact on the wrapped IBinder.
			return new com.android.server.spi.ISPIService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Each case reads its arguments, calls the implementation, writes writeNoException and
		 * then the result. Any exception thrown by the implementation escapes before
		 * writeNoException runs.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Answered without enforceInterface, because the caller asks for the descriptor
			// precisely to learn what this binder is.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_openSPI:
			{
				// This check comes first so that a Parcel aimed at another interface is rejected
				// before its bytes are read as ints.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				// The ints are read in the order openSPI's proxy wrote them: interface number
				// first, then slave device. Swapping them on either side would silently swap the
				// meaning.
				android.os.Bundle _result = this.openSPI(_arg0, _arg1);
				reply.writeNoException();
				// A nullable Bundle is sent as a flag and then the body. For example, a non-null
				// result writes 1 followed by the Bundle, while null writes only 0. The proxy
				// reads this flag to decide whether to unparcel.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_closeSPI:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.closeSPI(_arg0);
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
				data.enforceInterface(DESCRIPTOR);
				// No presence flag is written here, because writeStringArray records a null array
				// itself as length -1.
				java.lang.String[] _result = this.listInterfaces();
				reply.writeNoException();
				reply.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_readData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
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
				// createByteArray returns null when the client sent a null array, so writeData may
				// receive null.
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
			case TRANSACTION_transferData:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				byte[] _arg1;
				// The arguments are read as array, then clock frequency, then word length,
				// mirroring the four writes in the proxy's transferData.
				_arg1 = data.createByteArray();
				int _arg2;
				_arg2 = data.readInt();
				int _arg3;
				_arg3 = data.readInt();
				android.os.Bundle _result = this.transferData(_arg0, _arg1, _arg2, _arg3);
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
			case TRANSACTION_setTransferMode:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setTransferMode(_arg0, _arg1);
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
			case TRANSACTION_setBitsPerWord:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setBitsPerWord(_arg0, _arg1);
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
			case TRANSACTION_setMaxSpeed:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setMaxSpeed(_arg0, _arg1);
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
			// Codes not matched above go to Binder.onTransact, which handles the standard system
			// transactions and returns false for anything else.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client-side encoder. Each method obtains two pooled Parcels, writes the token and
		 * arguments, and makes a blocking transact. It then rethrows any remote exception and
		 * decodes the result, recycling both Parcels in finally.
		 */
		private static class Proxy implements com.android.server.spi.ISPIService
		{
			/**
			 * The binder all calls are sent to; asBinder also returns it, so the proxy can be
			 * passed on as a binder.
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
			@Override public android.os.Bundle openSPI(int interfaceNumber, int slaveDevice) throws android.os.RemoteException
			{
				// Parcels come from a shared pool and must be recycled. The finally block does
				// this even when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(interfaceNumber);
					_data.writeInt(slaveDevice);
					// Flag 0 makes this a two-way call: the thread blocks until the service has
					// written the reply.
					mRemote.transact(Stub.TRANSACTION_openSPI, _data, _reply, 0);
					// This rethrows an exception the service reported, or consumes the header that
					// writeNoException wrote, leaving the presence flag next in the reply.
					_reply.readException();
					// This reads the flag written by the Stub: 0 gives null, and any other value
					// means a Bundle follows.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle closeSPI(int fd) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					mRemote.transact(Stub.TRANSACTION_closeSPI, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public java.lang.String[] listInterfaces() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_listInterfaces, _data, _reply, 0);
					_reply.readException();
					// Returns null when the service returned a null array, matching the -1 length
					// written by writeStringArray.
					_result = _reply.createStringArray();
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
					// A null txData is sent as length -1 and arrives on the Stub side as null, not
					// as an empty array.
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
			@Override public android.os.Bundle transferData(int fd, byte[] txData, int clockFrequency, int wordLength) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					// Must stay in this order, because onTransact reads fd, array, clock frequency
					// and word length in exactly this sequence.
					_data.writeByteArray(txData);
					_data.writeInt(clockFrequency);
					_data.writeInt(wordLength);
					mRemote.transact(Stub.TRANSACTION_transferData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setTransferMode(int fd, int mode) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(mode);
					mRemote.transact(Stub.TRANSACTION_setTransferMode, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setBitsPerWord(int fd, int length) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(length);
					mRemote.transact(Stub.TRANSACTION_setBitsPerWord, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setMaxSpeed(int fd, int frequency) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(fd);
					_data.writeInt(frequency);
					mRemote.transact(Stub.TRANSACTION_setMaxSpeed, _data, _reply, 0);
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
		 * The codes are consecutive offsets from FIRST_CALL_TRANSACTION, shared by the Stub and
		 * Proxy switches. The two sides must agree on each number: for instance,
		 * FIRST_CALL_TRANSACTION + 5 is dispatched as transferData.
		 */
		static final int TRANSACTION_openSPI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_closeSPI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_listInterfaces = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_readData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_writeData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_transferData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setTransferMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setBitsPerWord = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_setMaxSpeed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
	}
	/**
	 * The implementing service defines what each Bundle holds. The int fd parameter of the later
	 * methods names the slave the call applies to.
	 */
	public android.os.Bundle openSPI(int interfaceNumber, int slaveDevice) throws android.os.RemoteException;
	public android.os.Bundle closeSPI(int fd) throws android.os.RemoteException;
	public java.lang.String[] listInterfaces() throws android.os.RemoteException;
	public android.os.Bundle readData(int fd, int numBytes) throws android.os.RemoteException;
	public android.os.Bundle writeData(int fd, byte[] txData) throws android.os.RemoteException;
	public android.os.Bundle transferData(int fd, byte[] txData, int clockFrequency, int wordLength) throws android.os.RemoteException;
	public android.os.Bundle setTransferMode(int fd, int mode) throws android.os.RemoteException;
	public android.os.Bundle setBitsPerWord(int fd, int length) throws android.os.RemoteException;
	public android.os.Bundle setMaxSpeed(int fd, int frequency) throws android.os.RemoteException;
}
