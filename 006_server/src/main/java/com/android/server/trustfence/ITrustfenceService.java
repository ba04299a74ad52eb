/*
 * Defines a Binder contract for CAAM blob encryption and decryption and for tamper interfaces
 * addressed by an int index, with the Stub and Proxy that marshal each call. Stub.asInterface
 * returns the local object in the same process and a Proxy otherwise. Each Proxy method writes the
 * interface token and its arguments in a fixed order, sends a numbered transaction and unpacks the
 * reply; Stub.onTransact reads the arguments in that same order, calls the subclass and writes the
 * result. Listener arguments cross as binder objects and are turned back into ITamperEventListener
 * instances on the receiving side. Every method but getNumTamperInterfaces answers with a Bundle
 * that may be null.
 */
package com.android.server.trustfence;

/**
 * Binder interface of the Trustfence service: CAAM blobs and tamper interfaces.
 */
public interface ITrustfenceService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.trustfence.ITrustfenceService
	{
		/**
		 * Every Proxy call writes this token and enforceInterface checks it, so both processes
		 * must use the identical string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.trustfence.ITrustfenceService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ITrustfenceService, generating a proxy if needed. */
		public static com.android.server.trustfence.ITrustfenceService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A non-null result means the service lives in this process and is returned directly;
			// otherwise calls go through a Proxy over the binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.trustfence.ITrustfenceService))) {
				return ((com.android.server.trustfence.ITrustfenceService)iin);
			}
			return new com.android.server.trustfence.ITrustfenceService.Stub.Proxy(obj);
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
			// Two byte arrays are read in the order the Proxy wrote them, data first and key
			// second. The layout has no field names, so swapping the reads would silently exchange
			// the arguments.
			case TRANSACTION_encryptCAAMBlob:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0;
				_arg0 = data.createByteArray();
				byte[] _arg1;
				_arg1 = data.createByteArray();
				// The Bundle is sent as a presence flag then its contents: 1 and the Bundle, or 0
				// alone when the implementation returns null.
				android.os.Bundle _result = this.encryptCAAMBlob(_arg0, _arg1);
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
			case TRANSACTION_decryptCAAMBlob:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0;
				_arg0 = data.createByteArray();
				byte[] _arg1;
				_arg1 = data.createByteArray();
				android.os.Bundle _result = this.decryptCAAMBlob(_arg0, _arg1);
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
			// Unlike the other calls, the result is a plain int written with no presence flag, so
			// it cannot be null and the Proxy reads it with a single readInt.
			case TRANSACTION_getNumTamperInterfaces:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getNumTamperInterfaces();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			// The request holds the interface index followed by the listener binder, matching the
			// order the Proxy writes them.
			case TRANSACTION_registerTamperEventListener:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				ITamperEventListener _arg1;
				// readStrongBinder yields the caller's listener binder. asInterface then returns
				// the local listener if the caller is in this process, a proxy that calls back
				// into the caller's process otherwise, or null if the caller sent none.
				_arg1 = ITamperEventListener.Stub.asInterface(data.readStrongBinder());
				android.os.Bundle _result = this.registerTamperEventListener(_arg0, _arg1);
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
			// Uses the same index-plus-listener layout as registration, so the implementation
			// receives the listener in the same form it got when the listener was registered.
			case TRANSACTION_removeTamperEventListener:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				ITamperEventListener _arg1;
				_arg1 = ITamperEventListener.Stub.asInterface(data.readStrongBinder());
				android.os.Bundle _result = this.removeTamperEventListener(_arg0, _arg1);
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
			// Shares the index-plus-listener layout of the two calls above.
			case TRANSACTION_tamperEventListenerCallbackFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				ITamperEventListener _arg1;
				_arg1 = ITamperEventListener.Stub.asInterface(data.readStrongBinder());
				android.os.Bundle _result = this.tamperEventListenerCallbackFinished(_arg0, _arg1);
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
			// Here and in the four cases below the only argument is the int interface index; the
			// implementation decides what an index outside its range yields.
			case TRANSACTION_isTamperInterfaceActive:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.isTamperInterfaceActive(_arg0);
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
			case TRANSACTION_ackTamperEvent:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.ackTamperEvent(_arg0);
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
			case TRANSACTION_clearTamperEvent:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.clearTamperEvent(_arg0);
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
			case TRANSACTION_isTamperEventTriggered:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.isTamperEventTriggered(_arg0);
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
			case TRANSACTION_isTamperEventAcknowledged:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				android.os.Bundle _result = this.isTamperEventAcknowledged(_arg0);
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
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.trustfence.ITrustfenceService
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
			/**
			 * Writes data then key, the order onTransact reads them back in.
			 */
			@Override public android.os.Bundle encryptCAAMBlob(byte[] data, byte[] key) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				// The finally block returns both pooled parcels even when transact or
				// readException throws.
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(data);
					_data.writeByteArray(key);
					// Flags 0 makes the call blocking, so the reply is complete when transact
					// returns.
					mRemote.transact(Stub.TRANSACTION_encryptCAAMBlob, _data, _reply, 0);
					// Throws if the service side placed an exception in the reply instead of the
					// success marker.
					_reply.readException();
					// A leading 0 means the service returned null; any other value means a Bundle
					// follows.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle decryptCAAMBlob(byte[] encryptedData, byte[] key) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(encryptedData);
					_data.writeByteArray(key);
					mRemote.transact(Stub.TRANSACTION_decryptCAAMBlob, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public int getNumTamperInterfaces() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNumTamperInterfaces, _data, _reply, 0);
					_reply.readException();
					// The reply carries only the int after the exception marker, with no presence
					// flag.
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle registerTamperEventListener(int iface, ITamperEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					// A null listener is sent as a null binder. Otherwise its binder is sent, and
					// the service side turns it back into a listener it can call.
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_registerTamperEventListener, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle removeTamperEventListener(int iface, ITamperEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_removeTamperEventListener, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle tamperEventListenerCallbackFinished(int iface, ITamperEventListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_tamperEventListenerCallbackFinished, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isTamperInterfaceActive(int iface) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					mRemote.transact(Stub.TRANSACTION_isTamperInterfaceActive, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle ackTamperEvent(int iface) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					mRemote.transact(Stub.TRANSACTION_ackTamperEvent, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle clearTamperEvent(int iface) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					mRemote.transact(Stub.TRANSACTION_clearTamperEvent, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isTamperEventTriggered(int iface) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					mRemote.transact(Stub.TRANSACTION_isTamperEventTriggered, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isTamperEventAcknowledged(int iface) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(iface);
					mRemote.transact(Stub.TRANSACTION_isTamperEventAcknowledged, _data, _reply, 0);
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
		 * Eleven codes numbered from FIRST_CALL_TRANSACTION in declaration order, +0 through +10.
		 * Inserting or reordering a method shifts every later code and breaks callers built
		 * against the old numbering.
		 */
		static final int TRANSACTION_encryptCAAMBlob = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_decryptCAAMBlob = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_getNumTamperInterfaces = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerTamperEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_removeTamperEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_tamperEventListenerCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_isTamperInterfaceActive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_ackTamperEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_clearTamperEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_isTamperEventTriggered = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_isTamperEventAcknowledged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
	}
	public android.os.Bundle encryptCAAMBlob(byte[] data, byte[] key) throws android.os.RemoteException;
	public android.os.Bundle decryptCAAMBlob(byte[] encryptedData, byte[] key) throws android.os.RemoteException;
	public int getNumTamperInterfaces() throws android.os.RemoteException;
	/**
	 * Each listener call names both the interface index and the listener, so one listener can be
	 * given to more than one index.
	 */
	public android.os.Bundle registerTamperEventListener(int iface, ITamperEventListener listener) throws android.os.RemoteException;
	public android.os.Bundle removeTamperEventListener(int iface, ITamperEventListener listener) throws android.os.RemoteException;
	public android.os.Bundle tamperEventListenerCallbackFinished(int iface, ITamperEventListener listener) throws android.os.RemoteException;
	public android.os.Bundle isTamperInterfaceActive(int iface) throws android.os.RemoteException;
	public android.os.Bundle ackTamperEvent(int iface) throws android.os.RemoteException;
	public android.os.Bundle clearTamperEvent(int iface) throws android.os.RemoteException;
	public android.os.Bundle isTamperEventTriggered(int iface) throws android.os.RemoteException;
	public android.os.Bundle isTamperEventAcknowledged(int iface) throws android.os.RemoteException;
}
