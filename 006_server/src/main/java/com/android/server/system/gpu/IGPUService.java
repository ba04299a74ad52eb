/*
 * Declares the binder contract for reading and setting a GPU multiplier and a minimum multiplier.
 * Stub decodes calls in the serving process and Proxy encodes them for a remote caller, with
 * asInterface choosing between the local stub and a new Proxy. Both sides rely on the shared
 * DESCRIPTOR and TRANSACTION_ codes. Every method returns a Bundle sent as an int flag, 1 then its
 * contents or 0 for null, so any change must keep Stub and Proxy in step.
 */
package com.android.server.system.gpu;

/**
 * Binder interface of the GPU service: the GPU frequency multipliers.
 */
public interface IGPUService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.system.gpu.IGPUService
	{
		/**
		 * Token written first by Proxy and checked by enforceInterface in onTransact; a mismatch
		 * rejects the call.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.system.gpu.IGPUService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Attaching under DESCRIPTOR lets asInterface return this stub directly to callers in
			// the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IGPUService, generating a proxy if needed. */
		public static com.android.server.system.gpu.IGPUService asInterface(android.os.IBinder obj)
		{
			// No binder means no service object, so null is returned rather than a Proxy.
			if ((obj==null)) {
				return null;
			}
			// A local object is used only if it really implements this interface; otherwise calls
			// are parceled through a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.system.gpu.IGPUService))) {
				return ((com.android.server.system.gpu.IGPUService)iin);
			}
			return new com.android.server.system.gpu.IGPUService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * The getters read no arguments and the setters read one int, always after the token
		 * check, and every case replies with a no-exception header and a flagged Bundle.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getMultiplier:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getMultiplier();
				reply.writeNoException();
				// The flag tells Proxy whether to rebuild a Bundle: for example a null result from
				// getMultiplier is sent as a lone 0.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_setMultiplier:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// The multiplier is read as a plain int, exactly as Proxy wrote it, with no range
				// check at this layer.
				_arg0 = data.readInt();
				android.os.Bundle _result = this.setMultiplier(_arg0);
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
			case TRANSACTION_getMinMultiplier:
			{
				data.enforceInterface(DESCRIPTOR);
				android.os.Bundle _result = this.getMinMultiplier();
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
			case TRANSACTION_setMinMultiplier:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.setMinMultiplier(_arg0);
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
			// Unlisted codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Remote side: each call writes DESCRIPTOR and any argument, transacts synchronously, then
		 * decodes the flagged Bundle.
		 */
		private static class Proxy implements com.android.server.system.gpu.IGPUService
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
			@Override public android.os.Bundle getMultiplier() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMultiplier, _data, _reply, 0);
					// Consumes the no-exception header before the flag, and rethrows if the
					// service reported an exception.
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					// Parcels are recycled on every path, including when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setMultiplier(int multiplier) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The argument follows the token because the stub reads them in that order.
					_data.writeInt(multiplier);
					mRemote.transact(Stub.TRANSACTION_setMultiplier, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getMinMultiplier() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getMinMultiplier, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setMinMultiplier(int multiplier) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(multiplier);
					mRemote.transact(Stub.TRANSACTION_setMinMultiplier, _data, _reply, 0);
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
		 * Offsets follow declaration order; reordering or inserting a method changes the codes
		 * both ends must agree on.
		 */
		static final int TRANSACTION_getMultiplier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_setMultiplier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getMinMultiplier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_setMinMultiplier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
	}
	public android.os.Bundle getMultiplier() throws android.os.RemoteException;
	public android.os.Bundle setMultiplier(int multiplier) throws android.os.RemoteException;
	public android.os.Bundle getMinMultiplier() throws android.os.RemoteException;
	public android.os.Bundle setMinMultiplier(int multiplier) throws android.os.RemoteException;
}
