/*
 * Defines the Binder interface through which a client asks the firmware service to install an
 * update package, wipe the cache or user data, install an application, or acknowledge a listener
 * callback. Stub.asInterface gives the caller either the local object or a Proxy. Each Proxy
 * method writes the token and its arguments into a Parcel and transacts with a fixed code. The
 * remote Stub's onTransact reads them in the same order, calls the implementation, and writes back
 * a status and, for the three Bundle methods, a marked result. The listener is sent as a binder,
 * so the service can call the client back.
 */
package com.android.server.firmwareupdate;

/**
 * Binder interface of the firmware update service: update packages, wipes and application installs.
 */
public interface IFirmwareUpdateService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.firmwareupdate.IFirmwareUpdateService
	{
		/**
		 * Token that enforceInterface checks on every call; asInterface also uses it as the key to
		 * find a local object.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.firmwareupdate.IFirmwareUpdateService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IFirmwareUpdateService, generating a proxy if needed. */
		public static com.android.server.firmwareupdate.IFirmwareUpdateService asInterface(android.os.IBinder obj)
		{
			// A null binder gives a null interface.
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.firmwareupdate.IFirmwareUpdateService))) {
				return ((com.android.server.firmwareupdate.IFirmwareUpdateService)iin);
			}
			return new com.android.server.firmwareupdate.IFirmwareUpdateService.Stub.Proxy(obj);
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
			case TRANSACTION_installUpdatePackage:
			{
				// Rejects a caller whose interface token is not DESCRIPTOR, before any argument is
				// read.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				IFirmwareUpdateListener _arg1;
				// The listener travels as a binder and is turned back into an
				// IFirmwareUpdateListener here, so the implementation can call the client that
				// sent it.
				_arg1 = IFirmwareUpdateListener.Stub.asInterface(data.readStrongBinder());
				boolean _arg2;
				// Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value reads as
				// true.
				_arg2 = (0!=data.readInt());
				java.lang.String _arg3;
				_arg3 = data.readString();
				// Nothing is returned, so the reply carries only the status header; the Proxy
				// still reads it to learn of a failure.
				this.installUpdatePackage(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_wipeCache:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.wipeCache(_arg0);
				reply.writeNoException();
				// A Bundle result follows a presence marker: 1 and then the Bundle, or 0 alone for
				// null. For example, a null result from wipeCache writes 0, and the Proxy reads 0
				// and returns null without reading a Bundle.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_wipeUserData:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.wipeUserData(_arg0, _arg1);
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
			case TRANSACTION_installApplication:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.installApplication(_arg0, _arg1);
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
			case TRANSACTION_listenerCallbackFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				IFirmwareUpdateListener _arg0;
				_arg0 = IFirmwareUpdateListener.Stub.asInterface(data.readStrongBinder());
				this.listenerCallbackFinished(_arg0);
				reply.writeNoException();
				return true;
			}
			}
			// Other codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.firmwareupdate.IFirmwareUpdateService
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
			@Override public void installUpdatePackage(java.lang.String updatePackagePath, IFirmwareUpdateListener listener, boolean verifyPackage, java.lang.String certsZipPath) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(updatePackagePath);
					// A null listener is written as a null binder rather than dereferenced.
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					_data.writeInt(((verifyPackage)?(1):(0)));
					_data.writeString(certsZipPath);
					// Flags 0 make the call synchronous, so the caller waits until the service's
					// implementation returns.
					mRemote.transact(Stub.TRANSACTION_installUpdatePackage, _data, _reply, 0);
					// Rethrows an exception reported by the service.
					_reply.readException();
				}
				finally {
					// Both parcels are recycled even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public android.os.Bundle wipeCache(java.lang.String reason) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(reason);
					mRemote.transact(Stub.TRANSACTION_wipeCache, _data, _reply, 0);
					_reply.readException();
					// Reads the marker the Stub wrote; only 1 is followed by a Bundle, so a
					// missing result comes back as null.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle wipeUserData(java.lang.String reason, boolean shutdown) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(reason);
					// The shutdown flag goes after the reason as 1 or 0, the order in which the
					// Stub reads them.
					_data.writeInt(((shutdown)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_wipeUserData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle installApplication(java.lang.String applicationPath, boolean reboot) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(applicationPath);
					_data.writeInt(((reboot)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_installApplication, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void listenerCallbackFinished(IFirmwareUpdateListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// FirmwareUpdateListenerTransport passes itself here after each callback, so
					// the binder sent is that transport's own.
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_listenerCallbackFinished, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Both sides dispatch by this number alone, so a Proxy and a Stub built with different
		 * numbering would call the wrong method.
		 */
		static final int TRANSACTION_installUpdatePackage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_wipeCache = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_wipeUserData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_installApplication = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_listenerCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
	}
	/**
	 * Sends the package path, the listener, whether to verify the package, and a certificates zip
	 * path; it returns nothing, so the listener is the way back to the client.
	 */
	public void installUpdatePackage(java.lang.String updatePackagePath, IFirmwareUpdateListener listener, boolean verifyPackage, java.lang.String certsZipPath) throws android.os.RemoteException;
	public android.os.Bundle wipeCache(java.lang.String reason) throws android.os.RemoteException;
	public android.os.Bundle wipeUserData(java.lang.String reason, boolean shutdown) throws android.os.RemoteException;
	public android.os.Bundle installApplication(java.lang.String applicationPath, boolean reboot) throws android.os.RemoteException;
	public void listenerCallbackFinished(IFirmwareUpdateListener listener) throws android.os.RemoteException;
}
