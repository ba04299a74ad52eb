/*
 * Defines a Binder contract for a system watchdog, with calls that set its timeout, read the
 * timeout, test whether it is running and refresh it, plus a call that takes a package name and a
 * PendingIntent. Stub.asInterface returns the local object in the same process and a Proxy
 * otherwise. Proxy methods write the interface token and arguments, send a numbered blocking
 * transaction and read the reply, and Stub.onTransact mirrors that layout. Results are sent as raw
 * primitives instead of Bundles, and the two void calls still wait for an exception marker.
 */
package com.android.server.watchdog;

/**
 * Binder interface of the watchdog service: the system watchdog and application restarts.
 */
public interface IWatchdogService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.watchdog.IWatchdogService
	{
		/**
		 * Both sides must use this exact token, because enforceInterface rejects any call whose
		 * leading token differs.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.watchdog.IWatchdogService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IWatchdogService, generating a proxy if needed. */
		public static com.android.server.watchdog.IWatchdogService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A local object is returned as is; a remote binder is wrapped in a Proxy.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.watchdog.IWatchdogService))) {
				return ((com.android.server.watchdog.IWatchdogService)iin);
			}
			return new com.android.server.watchdog.IWatchdogService.Stub.Proxy(obj);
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
			case TRANSACTION_initSystemWatchdog:
			{
				data.enforceInterface(DESCRIPTOR);
				long _arg0;
				// The timeout crosses as a long, and the long result is written back the same way
				// with no presence flag.
				_arg0 = data.readLong();
				long _result = this.initSystemWatchdog(_arg0);
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			case TRANSACTION_getSystemWatchdogTimeout:
			{
				data.enforceInterface(DESCRIPTOR);
				long _result = this.getSystemWatchdogTimeout();
				reply.writeNoException();
				reply.writeLong(_result);
				return true;
			}
			// A boolean crosses as an int, 1 for true and 0 for false; the Proxy treats any
			// non-zero value as true.
			case TRANSACTION_isSystemWatchdogRunning:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isSystemWatchdogRunning();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_refreshSystemWatchdog:
			{
				data.enforceInterface(DESCRIPTOR);
				// There is no return value, but writeNoException still runs so that the Proxy's
				// readException finds the success marker.
				this.refreshSystemWatchdog();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_restartApplication:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// The package name is read first and the PendingIntent second, matching the order
				// the Proxy writes them.
				_arg0 = data.readString();
				android.app.PendingIntent _arg1;
				// A PendingIntent is sent as a flag followed by its contents, so a leading 0
				// rebuilds a null argument.
				_arg1 = ((0!=data.readInt()) ? android.app.PendingIntent.CREATOR.createFromParcel(data) : null);
				this.restartApplication(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not matched above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.watchdog.IWatchdogService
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
			@Override public long initSystemWatchdog(long timeout) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				long _result;
				// The finally block recycles both pooled parcels even when transact or
				// readException throws.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(timeout);
					// Flags 0 makes the call blocking, so the reply holds the result when transact
					// returns.
					mRemote.transact(Stub.TRANSACTION_initSystemWatchdog, _data, _reply, 0);
					// Throws if the service side wrote an exception in place of the success
					// marker.
					_reply.readException();
					_result = _reply.readLong();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public long getSystemWatchdogTimeout() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSystemWatchdogTimeout, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readLong();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public boolean isSystemWatchdogRunning() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSystemWatchdogRunning, _data, _reply, 0);
					_reply.readException();
					// Any non-zero int decodes to true.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void refreshSystemWatchdog() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_refreshSystemWatchdog, _data, _reply, 0);
					// The call carries no result, yet the caller still blocks and rethrows a
					// service-side exception here.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void restartApplication(java.lang.String packageName, android.app.PendingIntent pendingIntent) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// A null PendingIntent is sent as 0 alone; otherwise 1 and its contents
					// follow, which is the layout onTransact decodes.
					if ((pendingIntent)!=null) {
						_data.writeInt(1);
						pendingIntent.writeToParcel(_data, 0);
					}
					else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_restartApplication, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Five codes numbered from FIRST_CALL_TRANSACTION in declaration order, +0 through +4.
		 * Both sides must agree on them, so inserting or reordering a method breaks older callers.
		 */
		static final int TRANSACTION_initSystemWatchdog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getSystemWatchdogTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isSystemWatchdogRunning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_refreshSystemWatchdog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_restartApplication = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}
	public long initSystemWatchdog(long timeout) throws android.os.RemoteException;
	public long getSystemWatchdogTimeout() throws android.os.RemoteException;
	public boolean isSystemWatchdogRunning() throws android.os.RemoteException;
	public void refreshSystemWatchdog() throws android.os.RemoteException;
	public void restartApplication(java.lang.String packageName, android.app.PendingIntent pendingIntent) throws android.os.RemoteException;
}
