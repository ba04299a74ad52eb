/*
 * Carries serial port event notices from one process to another in one direction only.
 * Proxy.serialEvent packs the port name, an event code and an old and a new flag into a Parcel and
 * sends it as a one-way transaction. Stub.onTransact reads the same four fields in the same order
 * and calls the receiving object's serialEvent. The sender does not wait, and gets no reply or
 * exception back.
 */
package com.android.server.serial;

/**
 * Binder interface with a single one-way call that reports a serial port event.
 */
public interface ISerialPortListener extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.serial.ISerialPortListener
	{
		/**
		 * Token that the Proxy writes first and that onTransact checks. It is also the key for
		 * queryLocalInterface, so both ends must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.serial.ISerialPortListener";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Registering this object under DESCRIPTOR lets asInterface in the same process return
			// it directly instead of wrapping it in a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ISerialPortListener, generating a proxy if needed. */
		public static com.android.server.serial.ISerialPortListener asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.serial.ISerialPortListener))) {
				return ((com.android.server.serial.ISerialPortListener)iin);
			}
			return new com.android.server.serial.ISerialPortListener.Stub.Proxy(obj);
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
			case TRANSACTION_serialEvent:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				boolean _arg2;
				// Booleans travel as ints: the Proxy writes 1 or 0, and any nonzero value reads
				// back as true.
				_arg2 = (0!=data.readInt());
				boolean _arg3;
				_arg3 = (0!=data.readInt());
				this.serialEvent(_arg0, _arg1, _arg2, _arg3);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.serial.ISerialPortListener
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
			@Override public void serialEvent(java.lang.String portName, int serialEvent, boolean oldValue, boolean newValue) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(portName);
					_data.writeInt(serialEvent);
					_data.writeInt(((oldValue)?(1):(0)));
					_data.writeInt(((newValue)?(1):(0)));
					// FLAG_ONEWAY with a null reply parcel makes transact return without waiting,
					// so a failure inside the receiver's serialEvent never reaches this caller.
					mRemote.transact(Stub.TRANSACTION_serialEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
		/**
		 * Equals FIRST_CALL_TRANSACTION + 0. The Stub's switch and the Proxy both use it, so it
		 * must stay the same on both ends.
		 */
		static final int TRANSACTION_serialEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	public void serialEvent(java.lang.String portName, int serialEvent, boolean oldValue, boolean newValue) throws android.os.RemoteException;
}
