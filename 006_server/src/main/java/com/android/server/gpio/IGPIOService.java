/*
 * Carries GPIO port calls across Binder. A client gets an IGPIOService from Stub.asInterface; its
 * Proxy packs each call's arguments into a Parcel and sends it under a numbered transaction code.
 * The service subclasses Stub, whose onTransact unpacks the same arguments, calls the matching
 * abstract method and writes the Bundle result back. Every call is addressed by an int port
 * number, with direction and edge passed as strings and values as ints. Proxy and Stub must write
 * and read fields in the same order and agree on the codes declared at the end of Stub.
 */
package com.android.server.gpio;

/**
 * Binder interface of the GPIO service: kernel GPIO ports through sysfs.
 */
public interface IGPIOService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.gpio.IGPIOService
	{
		/**
		 * Token written first in every request; enforceInterface throws a SecurityException when
		 * the caller's token differs, and attachInterface keys local lookup on the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.gpio.IGPIOService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registers this Stub so that queryLocalInterface in the same process returns it.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IGPIOService, generating a proxy if needed. */
		public static com.android.server.gpio.IGPIOService asInterface(android.os.IBinder obj)
		{
			// A null binder yields null rather than a Proxy, so callers must check the result.
			if ((obj==null)) {
				return null;
			}
			// In the service's own process this finds the Stub itself, and calls then go straight
			// to it without any Parcel; from another process it finds nothing and the binder is
			// wrapped in a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.gpio.IGPIOService))) {
				return ((com.android.server.gpio.IGPIOService)iin);
			}
			return new com.android.server.gpio.IGPIOService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Answers the framework's descriptor query with the token, without enforcing one.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_createGpio:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// The port number arrives as the first int after the token, just as the Proxy
				// wrote it.
				_arg0 = data.readInt();
				android.os.Bundle _result = this.createGpio(_arg0);
				// Reply layout shared by every case here: the no-exception header, then 1 followed
				// by the Bundle, or 0 alone when the method returned null; the Proxy reads these
				// back in the same order.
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
			case TRANSACTION_getDirection:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.getDirection(_arg0);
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
			case TRANSACTION_setDirection:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				java.lang.String _arg1;
				// Arguments are read in the order the Proxy wrote them, port before direction;
				// swapping the reads would misparse the Parcel.
				_arg1 = data.readString();
				android.os.Bundle _result = this.setDirection(_arg0, _arg1);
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
			case TRANSACTION_getEdge:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.getEdge(_arg0);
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
			case TRANSACTION_setEdge:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				java.lang.String _arg1;
				_arg1 = data.readString();
				android.os.Bundle _result = this.setEdge(_arg0, _arg1);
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
			case TRANSACTION_getValue:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.getValue(_arg0);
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
			case TRANSACTION_setValue:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setValue(_arg0, _arg1);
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
			// Codes not listed above fall to Binder's own handling, which reports unknown ones as
			// not handled.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.gpio.IGPIOService
		{
			/**
			 * Remote binder every call of this Proxy is sent through; asBinder returns it, not the
			 * Proxy.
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
			@Override public android.os.Bundle createGpio(int gpio) throws android.os.RemoteException
			{
				// Both Parcels come from a pool and go back through recycle in the finally block,
				// whether the call returns or throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					// Flags of 0 make the call synchronous, so the thread blocks until the service
					// has written its reply.
					mRemote.transact(Stub.TRANSACTION_createGpio, _data, _reply, 0);
					// Rethrows an exception the service wrote in place of the no-exception header,
					// before any result is read.
					_reply.readException();
					// The leading int tells whether a Bundle follows; 0 gives null, mirroring the
					// Stub's marker.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getDirection(int gpio) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					mRemote.transact(Stub.TRANSACTION_getDirection, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setDirection(int gpio, java.lang.String direction) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					// The direction string goes after the port, the order setDirection's case
					// reads them in.
					_data.writeString(direction);
					mRemote.transact(Stub.TRANSACTION_setDirection, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getEdge(int gpio) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					mRemote.transact(Stub.TRANSACTION_getEdge, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setEdge(int gpio, java.lang.String edge) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					_data.writeString(edge);
					mRemote.transact(Stub.TRANSACTION_setEdge, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getValue(int gpio) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					mRemote.transact(Stub.TRANSACTION_getValue, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setValue(int gpio, int value) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(gpio);
					// The value follows the port as a second int.
					_data.writeInt(value);
					mRemote.transact(Stub.TRANSACTION_setValue, _data, _reply, 0);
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
		 * Codes start at FIRST_CALL_TRANSACTION and follow the method order; the Stub switch and
		 * each Proxy method use the same constant, so each code must stay unique and identical in
		 * both processes.
		 */
		static final int TRANSACTION_createGpio = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getDirection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setDirection = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getEdge = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setEdge = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setValue = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
	}
	/**
	 * Each call returns a Bundle built by the service implementation, which fixes its keys; the
	 * Proxy gives null when the service returned null.
	 */
	public android.os.Bundle createGpio(int gpio) throws android.os.RemoteException;
	public android.os.Bundle getDirection(int gpio) throws android.os.RemoteException;
	public android.os.Bundle setDirection(int gpio, java.lang.String direction) throws android.os.RemoteException;
	public android.os.Bundle getEdge(int gpio) throws android.os.RemoteException;
	public android.os.Bundle setEdge(int gpio, java.lang.String edge) throws android.os.RemoteException;
	public android.os.Bundle getValue(int gpio) throws android.os.RemoteException;
	public android.os.Bundle setValue(int gpio, int value) throws android.os.RemoteException;
}
