/*
 * Defines a Binder contract of four getters, each returning an android.os.Bundle, plus the Stub
 * and Proxy that carry those calls between processes. A client gets the interface from
 * Stub.asInterface, which returns the service object itself when it lives in the same process and
 * otherwise wraps the IBinder in a Proxy. Each Proxy method writes the interface token, sends a
 * numbered transaction and unpacks the reply. Stub.onTransact checks the token, calls the matching
 * getter on the concrete subclass and writes the result back. The transaction numbers and the
 * reply layout are shared by both sides, so they must change together.
 */
package com.android.server.system.memory;

/**
 * Binder interface of the memory service: system memory figures in kB.
 */
public interface IMemoryService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.system.memory.IMemoryService
	{
		/**
		 * Every Proxy call writes this token and enforceInterface in onTransact checks it, so the
		 * string must be identical on both ends or each call is rejected.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.system.memory.IMemoryService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering the stub under DESCRIPTOR is what lets queryLocalInterface in
			// asInterface find it, so callers in the same process skip the Parcel round trip.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IMemoryService, generating a proxy if needed. */
		public static com.android.server.system.memory.IMemoryService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// queryLocalInterface returns an object only when the binder lives in this process;
			// for a remote binder it gives null and the Proxy below is built instead.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.system.memory.IMemoryService))) {
				return ((com.android.server.system.memory.IMemoryService)iin);
			}
			return new com.android.server.system.memory.IMemoryService.Stub.Proxy(obj);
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
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getTotalMemory:
			{
				// Rejects the request unless its leading token is DESCRIPTOR, so a code number
				// meant for another interface is not run as one of these getters.
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getTotalMemory();
				reply.writeNoException();
				// A nullable Bundle goes out as an int flag: 1 followed by the Bundle, or 0 alone.
				// Proxy reads the same flag and returns null on 0, so a null result survives the
				// trip.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getFreeMemory:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getFreeMemory();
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
			case TRANSACTION_getCachedMemory:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getCachedMemory();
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
			case TRANSACTION_getAvailableMemory:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getAvailableMemory();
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
			// Codes not matched above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.system.memory.IMemoryService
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
			@Override public android.os.Bundle getTotalMemory() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				// Parcels come from a pool and are recycled in the finally block even when
				// transact or readException throws, so no call leaves one outstanding.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this a blocking two-way call, so the reply parcel is filled by
					// the time transact returns.
					mRemote.transact(Stub.TRANSACTION_getTotalMemory, _data, _reply, 0);
					// Throws here if the service side wrote an exception into the reply instead of
					// the no-exception marker that writeNoException puts there on success.
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getFreeMemory() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getFreeMemory, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getCachedMemory() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCachedMemory, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getAvailableMemory() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAvailableMemory, _data, _reply, 0);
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
		 * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, getTotalMemory at
		 * +0 through getAvailableMemory at +3. Reordering or inserting a method shifts them and
		 * breaks any caller built against the old numbering.
		 */
		static final int TRANSACTION_getTotalMemory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getFreeMemory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getCachedMemory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getAvailableMemory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}
	/**
	 * Each getter may return null, and a remote caller then also receives null through the flag
	 * encoding. The keys inside the Bundle are chosen by the class that extends Stub.
	 */
	public android.os.Bundle getTotalMemory() throws android.os.RemoteException;
	public android.os.Bundle getFreeMemory() throws android.os.RemoteException;
	public android.os.Bundle getCachedMemory() throws android.os.RemoteException;
	public android.os.Bundle getAvailableMemory() throws android.os.RemoteException;
}
