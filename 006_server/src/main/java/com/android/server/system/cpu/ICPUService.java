/*
 * Declares the binder contract for CPU queries and control, and supplies both ends of it. Stub is
 * subclassed by the serving process and decodes each incoming Parcel in onTransact. Proxy, which
 * asInterface returns for a binder in another process, encodes each call into a Parcel and sends
 * it through transact. Both ends share DESCRIPTOR and the TRANSACTION_ codes, and write and read
 * every argument in the same order, so any change to an argument list or a code must be made in
 * Stub and Proxy together. Bundle results travel as an int flag followed by the bundle, and
 * listener arguments travel as strong binders.
 */
package com.android.server.system.cpu;

/**
 * Binder interface of the CPU service: cores, CPU files and temperature.
 */
public interface ICPUService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.system.cpu.ICPUService
	{
		/**
		 * Interface token that Proxy writes first into every call and that onTransact checks with
		 * enforceInterface; both ends must hold the same string or incoming calls are rejected.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.system.cpu.ICPUService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it, so a caller in the same process gets the stub itself and skips
			// parceling entirely.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ICPUService, generating a proxy if needed. */
		public static com.android.server.system.cpu.ICPUService asInterface(android.os.IBinder obj)
		{
			// A null binder yields null rather than a Proxy, so callers must check the result when
			// the service may not be available.
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns the attached object only when the binder lives in this
			// process; the instanceof check keeps an object of another type registered under the
			// same descriptor from being cast.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.system.cpu.ICPUService))) {
				return ((com.android.server.system.cpu.ICPUService)iin);
			}
			// Otherwise the binder belongs to another process, and every call on the returned
			// object is marshalled into Parcels by a new Proxy.
			return new com.android.server.system.cpu.ICPUService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Each case checks the interface token, reads arguments in exactly the order Proxy wrote
		 * them, calls the abstract method on this stub, then writes a no-exception header followed
		 * by any result.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// A descriptor query is answered with the string alone, without an interface token
			// check, so a caller can learn which interface this binder serves.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getNumberOfCores:
			{
				// Rejects the call when the token Proxy wrote first does not equal DESCRIPTOR,
				// before any argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getNumberOfCores();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_readFile:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.readFile(_arg0);
				reply.writeNoException();
				// A null Bundle is sent as a single 0, a present one as 1 followed by its
				// contents; Proxy reads the same flag, so readFile returning null reaches the
				// caller as null rather than as an empty Bundle.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_writeFile:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				android.os.Bundle _result = this.writeFile(_arg0, _arg1);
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
			case TRANSACTION_requestTemperatureUpdates:
			{
				data.enforceInterface(DESCRIPTOR);
				ICPUTemperatureListener _arg0;
				// The listener arrives as a raw binder and is wrapped back into the listener
				// interface before it is passed to the service method.
				_arg0 = ICPUTemperatureListener.Stub.asInterface(data.readStrongBinder());
				long _arg1;
				_arg1 = data.readLong();
				boolean _arg2;
				// Booleans cross the binder as ints; any nonzero value reads as true, matching the
				// 1 or 0 that Proxy writes.
				_arg2 = (0!=data.readInt());
				this.requestTemperatureUpdates(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_removeUpdates:
			{
				data.enforceInterface(DESCRIPTOR);
				ICPUTemperatureListener _arg0;
				_arg0 = ICPUTemperatureListener.Stub.asInterface(data.readStrongBinder());
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				this.removeUpdates(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getCurrentTemperature:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				android.os.Bundle _result = this.getCurrentTemperature(_arg0);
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
			case TRANSACTION_getHotTemperature:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				android.os.Bundle _result = this.getHotTemperature(_arg0);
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
			case TRANSACTION_setHotTemperature:
			{
				data.enforceInterface(DESCRIPTOR);
				float _arg0;
				// The float is read before the boolean because Proxy writes temp first; reversing
				// the order on only one side would misread both values.
				_arg0 = data.readFloat();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.setHotTemperature(_arg0, _arg1);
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
			case TRANSACTION_getCriticalTemperature:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				android.os.Bundle _result = this.getCriticalTemperature(_arg0);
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
			case TRANSACTION_setCriticalTemperature:
			{
				data.enforceInterface(DESCRIPTOR);
				float _arg0;
				_arg0 = data.readFloat();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.setCriticalTemperature(_arg0, _arg1);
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
			case TRANSACTION_temperatureCallbackFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				ICPUTemperatureListener _arg0;
				_arg0 = ICPUTemperatureListener.Stub.asInterface(data.readStrongBinder());
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				this.temperatureCallbackFinished(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not matched above go to Binder's own onTransact, which handles the framework's
			// reserved codes.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client side of the interface: each method obtains a data and a reply Parcel, writes
		 * DESCRIPTOR and then its arguments, makes a blocking transact call with flags 0, rethrows
		 * any exception the service reported, and finally reads the result.
		 */
		private static class Proxy implements com.android.server.system.cpu.ICPUService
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
			@Override public int getNumberOfCores() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNumberOfCores, _data, _reply, 0);
					// Must precede reading the result: it consumes the header written by
					// writeNoException and throws if the service wrote an exception instead.
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					// Both Parcels go back to the pool even when transact or readException throws;
					// the result has already been copied out, so recycling before the return is
					// harmless.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle readFile(java.lang.String filePath) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(filePath);
					mRemote.transact(Stub.TRANSACTION_readFile, _data, _reply, 0);
					_reply.readException();
					// The leading int decides whether a Bundle follows: 0 gives null, while any
					// other value rebuilds the Bundle from the remaining reply data.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle writeFile(java.lang.String filePath, java.lang.String value) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(filePath);
					_data.writeString(value);
					mRemote.transact(Stub.TRANSACTION_writeFile, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void requestTemperatureUpdates(ICPUTemperatureListener listener, long minTime, boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder instead of failing on asBinder
					// here.
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					_data.writeLong(minTime);
					// The flag is encoded as 1 or 0 so that the stub's nonzero test recovers it.
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_requestTemperatureUpdates, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void removeUpdates(ICPUTemperatureListener listener, boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_removeUpdates, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public android.os.Bundle getCurrentTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_getCurrentTemperature, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getHotTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_getHotTemperature, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setHotTemperature(float temp, boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeFloat(temp);
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_setHotTemperature, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getCriticalTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_getCriticalTemperature, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setCriticalTemperature(float temp, boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeFloat(temp);
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_setCriticalTemperature, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void temperatureCallbackFinished(ICPUTemperatureListener listener, boolean useDeprecatedPermission) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					_data.writeInt(((useDeprecatedPermission)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_temperatureCallbackFinished, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, for example
		 * writeFile is FIRST_CALL_TRANSACTION + 2; inserting a method shifts every later code, so
		 * both ends must be rebuilt together.
		 */
		static final int TRANSACTION_getNumberOfCores = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_readFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_writeFile = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_requestTemperatureUpdates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_removeUpdates = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getCurrentTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getHotTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setHotTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getCriticalTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setCriticalTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_temperatureCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
	}
	/**
	 * Through a Proxy, every method can throw RemoteException, for example when the serving
	 * process has died.
	 */
	public int getNumberOfCores() throws android.os.RemoteException;
	public android.os.Bundle readFile(java.lang.String filePath) throws android.os.RemoteException;
	public android.os.Bundle writeFile(java.lang.String filePath, java.lang.String value) throws android.os.RemoteException;
	public void requestTemperatureUpdates(ICPUTemperatureListener listener, long minTime, boolean useDeprecatedPermission) throws android.os.RemoteException;
	public void removeUpdates(ICPUTemperatureListener listener, boolean useDeprecatedPermission) throws android.os.RemoteException;
	public android.os.Bundle getCurrentTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException;
	public android.os.Bundle getHotTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException;
	public android.os.Bundle setHotTemperature(float temp, boolean useDeprecatedPermission) throws android.os.RemoteException;
	public android.os.Bundle getCriticalTemperature(boolean useDeprecatedPermission) throws android.os.RemoteException;
	public android.os.Bundle setCriticalTemperature(float temp, boolean useDeprecatedPermission) throws android.os.RemoteException;
	public void temperatureCallbackFinished(ICPUTemperatureListener listener, boolean useDeprecatedPermission) throws android.os.RemoteException;
}
