package com.android.server.system.cpu;

/**
 * Binder interface with a single one-way call that carries a temperature in degrees Celsius.
 */
public interface ICPUTemperatureListener extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements ICPUTemperatureListener
	{
		/**
		 * Both sides must use the same descriptor. enforceInterface rejects parcels written with a
		 * different token.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.system.cpu.ICPUTemperatureListener";
		/** Construct the stub at attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Cast an IBinder object into an com.android.server.system.cpu.ICPUTemperatureListener interface,
		 * generating a proxy if needed.
		 */
		public static ICPUTemperatureListener asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// In the same process the local stub is returned directly and calls are not
			// marshalled.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof ICPUTemperatureListener))) {
				return ((ICPUTemperatureListener)iin);
			}
			return new ICPUTemperatureListener.Stub.Proxy(obj);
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
			case TRANSACTION_onTemperatureUpdate:
			{
				// No reply is written because the call is one-way.
				data.enforceInterface(DESCRIPTOR);
				float _arg0;
				_arg0 = data.readFloat();
				this.onTemperatureUpdate(_arg0);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements ICPUTemperatureListener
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
			 * Called when the current temperature changes.
			 * 
			 * @param temp The new temperature to which the CPU got.
			 */
			@Override public void onTemperatureUpdate(float temp) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeFloat(temp);
					// FLAG_ONEWAY returns without waiting for the client, which is why the reply
					// parcel is null. Exceptions thrown in the client never reach the caller.
					mRemote.transact(Stub.TRANSACTION_onTemperatureUpdate, _data, null, android.os.IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
		}
		/**
		 * Proxy and stub must agree on this code, or the call falls through to super.onTransact.
		 */
		static final int TRANSACTION_onTemperatureUpdate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
	}
	
	/**
	 * Called when the current temperature has changed.
	 * 
	 * @param temp The new temperature to which the CPU got.
	 */
	public void onTemperatureUpdate(float temp) throws android.os.RemoteException;
}
