/*
 * Binder plumbing for one call, setCANBitrate(iface, bitrate), which returns a boolean. The
 * service side extends Stub, whose onTransact unmarshals the two ints and replies with the result.
 * Remote callers go through Proxy, which writes the same ints in the same order. asInterface hands
 * back the local object when caller and service share a process, and a Proxy otherwise.
 */
package com.android.server;

/**
 * Binder interface of the board's native service (DigiNativeService), which configures the hardware that needs root.
 */
public interface IDigiNativeService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.IDigiNativeService
	{
		/**
		 * Both ends write and check this token, so it must stay identical on the stub and proxy
		 * sides.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.IDigiNativeService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IDigiNativeService, generating a proxy if needed. */
		public static com.android.server.IDigiNativeService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A binder living in this process returns its own object here, so calls skip parceling
			// entirely.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.IDigiNativeService))) {
				return ((com.android.server.IDigiNativeService)iin);
			}
			return new com.android.server.IDigiNativeService.Stub.Proxy(obj);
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
			case TRANSACTION_setCANBitrate:
			{
				// Rejects a parcel whose interface token differs from DESCRIPTOR before any
				// argument is read.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				boolean _result = this.setCANBitrate(_arg0, _arg1);
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0; the proxy treats any nonzero value as
				// true.
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.IDigiNativeService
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
			@Override public boolean setCANBitrate(int iface, int bitrate) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					// Token, iface, then bitrate: this order must match the reads in onTransact,
					// or the arguments are swapped or misread.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					_data.writeInt(bitrate);
					mRemote.transact(Stub.TRANSACTION_setCANBitrate, _data, _reply, 0);
					// If the service wrote an exception instead of a result, this rethrows it
					// here, before the int is read.
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					// Runs in finally, so both parcels go back to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order; stub and proxy must
		 * agree on each number.
		 */
		static final int TRANSACTION_setCANBitrate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public boolean setCANBitrate(int iface, int bitrate) throws android.os.RemoteException;
}
