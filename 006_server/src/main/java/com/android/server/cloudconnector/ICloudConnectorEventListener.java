/*
 * Defines a binder callback interface with five one-way events for reporting connection state and
 * the outcome of sending data points. On the sending side, Proxy writes the interface token and
 * any string argument into a Parcel. It then sends the Parcel with FLAG_ONEWAY, so the caller does
 * not wait for the receiver. On the receiving side, Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the matching abstract method. asInterface picks between
 * the local Stub and a new Proxy, so callers work the same way in either process.
 */
package com.android.server.cloudconnector;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
* Binder interface used to receive events from the cloud connector.
*/
public interface ICloudConnectorEventListener extends IInterface {
	
	abstract public static class Stub extends Binder implements ICloudConnectorEventListener {
		/**
		 * Proxy writes this token first in every Parcel and onTransact checks it, so both sides
		 * must use the same string.
		 */
		private static final String DESCRIPTOR = "com.android.server.cloudconnector.ICloudConnectorEventListener";
		
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering the Stub under DESCRIPTOR lets queryLocalInterface in the same process
			// return this object instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an com.android.server.cloudconnector.ICloudConnectorEventListener
		 *         interface, generating a proxy if needed.
		 */
		public static ICloudConnectorEventListener asInterface(android.os.IBinder obj) {
			if((obj==null)) {
				return null;
			}
			// A same-process binder yields the Stub itself, so calls go straight to the methods
			// without parceling; otherwise calls go through a Proxy over the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin!=null)&&(iin instanceof ICloudConnectorEventListener))) {
				return ((ICloudConnectorEventListener)iin);
			}
			return new ICloudConnectorEventListener.Stub.Proxy(obj);
		}
		
		@Override public android.os.IBinder asBinder() {
			return this;
		}
		
		/**
		 * Proxy and onTransact share these codes, so a code changed on one side only would
		 * dispatch to the wrong method or be unhandled.
		 */
		static final int TRANSACTION_connected = 1;
		static final int TRANSACTION_disconnected = 2;
		static final int TRANSACTION_connectionError = 3;
		static final int TRANSACTION_sendDataPointsSuccess = 4;
		static final int TRANSACTION_sendDataPointsError = 5;
		
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch(code) {
			// Answers descriptor queries by writing DESCRIPTOR into the reply.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connected: {
				// Rejects a Parcel whose leading token is not DESCRIPTOR before any method runs.
				data.enforceInterface(DESCRIPTOR);
				this.connected();
				return true;
			}
			case TRANSACTION_disconnected: {
				data.enforceInterface(DESCRIPTOR);
				this.disconnected();
				return true;
			}
			case TRANSACTION_connectionError: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// Reads the single string that Proxy wrote after the token; no reply is written
				// because every call is one-way.
				_arg0 = data.readString();
				this.connectionError(_arg0);
				return true;
			}
			case TRANSACTION_sendDataPointsSuccess: {
				data.enforceInterface(DESCRIPTOR);
				this.sendDataPointsSuccess();
				return true;
			}
			case TRANSACTION_sendDataPointsError: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				this.sendDataPointsError(_arg0);
				return true;
			}
		}
		// Codes not listed here fall back to the default Binder handling.
		return super.onTransact(code, data, reply, flags);
	}
		
		/**
		 * Runs in the caller's process and turns each interface call into a one-way transaction on
		 * mRemote.
		 */
		private static class Proxy implements ICloudConnectorEventListener {
			private android.os.IBinder mRemote;
		
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			
			@Override public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override public void connected() throws android.os.RemoteException{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Because of FLAG_ONEWAY, transact returns without waiting, the reply Parcel
					// is null, and errors thrown by the receiver do not reach this caller.
					mRemote.transact(Stub.TRANSACTION_connected, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the Parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override public void disconnected() throws android.os.RemoteException{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnected, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override public void connectionError(String error) throws android.os.RemoteException{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The string must come after the token, matching the read order in onTransact.
					_data.writeString(error);
					mRemote.transact(Stub.TRANSACTION_connectionError, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override public void sendDataPointsSuccess() throws android.os.RemoteException{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_sendDataPointsSuccess, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
			@Override public void sendDataPointsError(String error) throws android.os.RemoteException{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(error);
					mRemote.transact(Stub.TRANSACTION_sendDataPointsError, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
			
		}
	}
	
	void connected() throws RemoteException;
	void disconnected() throws RemoteException;
	void connectionError(String error) throws RemoteException;
	void sendDataPointsSuccess() throws RemoteException;
	void sendDataPointsError(String error) throws RemoteException;
	
}
