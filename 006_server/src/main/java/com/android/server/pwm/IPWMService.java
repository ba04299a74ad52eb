/*
 * Carries PWM calls across Binder. A client obtains the service through Stub.asInterface and calls
 * it through Proxy, which writes the chip and channel numbers plus any setting into a Parcel under
 * a numbered code. The service extends Stub, whose onTransact reads the fields back in the same
 * order, runs the abstract method and writes the result. The two list calls return int arrays,
 * isChannelValid returns a plain boolean, and every other call returns a Bundle behind a 1/0
 * marker. Period and duty cycle travel as longs, polarity as a string and the enable flag as an
 * int.
 */
package com.android.server.pwm;

/**
 * Binder interface of the PWM service: PWM chips and channels through sysfs.
 */
public interface IPWMService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.pwm.IPWMService
	{
		/**
		 * Token carried at the head of each request and verified by enforceInterface; it is also
		 * the key under which the local Stub is found.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.pwm.IPWMService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Makes this object findable through queryLocalInterface within its own process.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IPWMService, generating a proxy if needed. */
		public static com.android.server.pwm.IPWMService asInterface(android.os.IBinder obj)
		{
			// Returns null for a null binder, so callers must check before use.
			if ((obj==null)) {
				return null;
			}
			// Same-process callers get the Stub and call it directly; callers in other processes
			// get a Proxy around the binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.pwm.IPWMService))) {
				return ((com.android.server.pwm.IPWMService)iin);
			}
			return new com.android.server.pwm.IPWMService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Reports the token so the framework can identify the interface.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_listPWMChips:
			{
				// listPWMChips reads nothing past the token.
				data.enforceInterface(DESCRIPTOR);
				int[] _result = this.listPWMChips();
				reply.writeNoException();
				// The array goes into the reply as is, with no presence marker; a null array goes
				// out as length -1.
				reply.writeIntArray(_result);
				return true;
			}
			case TRANSACTION_listChannels:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				// The chip number is the only argument.
				int[] _result = this.listChannels(_arg0);
				reply.writeNoException();
				reply.writeIntArray(_result);
				return true;
			}
			case TRANSACTION_isChannelValid:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				// The one call that returns a plain boolean rather than a Bundle or an array.
				boolean _result = this.isChannelValid(_arg0, _arg1);
				reply.writeNoException();
				// Sent as int 1 or 0, since the reply carries the boolean as an int.
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_createPWMChannel:
			{
				// Rejects the request before reading the chip and channel if its token is not this
				// interface's.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.createPWMChannel(_arg0, _arg1);
				// Writes the no-exception header, then 1 and the Bundle, or 0 for a null result;
				// every Bundle case below uses the same layout.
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
			case TRANSACTION_setPeriod:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				long _arg2;
				// The period is read as a long to match the Proxy's writeLong; reading it with
				// readInt would also shift every later field.
				_arg2 = data.readLong();
				android.os.Bundle _result = this.setPeriod(_arg0, _arg1, _arg2);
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
			case TRANSACTION_getPeriod:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.getPeriod(_arg0, _arg1);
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
			case TRANSACTION_setDutyCycle:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				long _arg2;
				// The duty cycle is a long as well, read after the chip and channel.
				_arg2 = data.readLong();
				android.os.Bundle _result = this.setDutyCycle(_arg0, _arg1, _arg2);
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
			case TRANSACTION_getDutyCycle:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.getDutyCycle(_arg0, _arg1);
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
			case TRANSACTION_setPolarity:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				java.lang.String _arg2;
				// Polarity arrives as a string, read third to match the Proxy.
				_arg2 = data.readString();
				android.os.Bundle _result = this.setPolarity(_arg0, _arg1, _arg2);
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
			case TRANSACTION_getPolarity:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.getPolarity(_arg0, _arg1);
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
			case TRANSACTION_enableChannel:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				boolean _arg2;
				// Any non-zero int reads as true; the Proxy sends only 1 or 0.
				_arg2 = (0!=data.readInt());
				android.os.Bundle _result = this.enableChannel(_arg0, _arg1, _arg2);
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
			case TRANSACTION_isChannelEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.isChannelEnabled(_arg0, _arg1);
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
			// Codes outside this switch fall to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.pwm.IPWMService
		{
			/**
			 * Binder behind this Proxy; every method transacts on it.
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
			@Override public int[] listPWMChips() throws android.os.RemoteException
			{
				// Parcels are taken from a pool here and handed back in the finally block, so an
				// exception from transact does not leak them.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Synchronous transaction: flags of 0 wait for the reply.
					mRemote.transact(Stub.TRANSACTION_listPWMChips, _data, _reply, 0);
					// If the service wrote an exception instead of the no-exception header, it is
					// rethrown here and no result is read.
					_reply.readException();
					// Rebuilds the array from its length and elements, or returns null for length
					// -1.
					_result = _reply.createIntArray();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public int[] listChannels(int chip) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					mRemote.transact(Stub.TRANSACTION_listChannels, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createIntArray();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public boolean isChannelValid(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_isChannelValid, _data, _reply, 0);
					_reply.readException();
					// Turns the int reply back into a boolean: zero is false, anything else true.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle createPWMChannel(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_createPWMChannel, _data, _reply, 0);
					_reply.readException();
					// Unparcels a Bundle only when the marker is non-zero; otherwise the caller
					// gets null.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setPeriod(int chip, int channel, long period) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					// Written as a long after chip and channel, the order the setPeriod case
					// reads.
					_data.writeLong(period);
					mRemote.transact(Stub.TRANSACTION_setPeriod, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getPeriod(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_getPeriod, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setDutyCycle(int chip, int channel, long dutyCycle) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					// Same layout as setPeriod, with the duty cycle as the long.
					_data.writeLong(dutyCycle);
					mRemote.transact(Stub.TRANSACTION_setDutyCycle, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getDutyCycle(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_getDutyCycle, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setPolarity(int chip, int channel, java.lang.String polarity) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					// The polarity string follows chip and channel.
					_data.writeString(polarity);
					mRemote.transact(Stub.TRANSACTION_setPolarity, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getPolarity(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_getPolarity, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle enableChannel(int chip, int channel, boolean enable) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					// The boolean is encoded as int 1 or 0, which the Stub turns back into a
					// boolean.
					_data.writeInt(((enable)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_enableChannel, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isChannelEnabled(int chip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(chip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_isChannelEnabled, _data, _reply, 0);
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
		 * Numbered from FIRST_CALL_TRANSACTION in method order; the Stub switch and the Proxy both
		 * use these constants, so each must stay unique and identical in the client and service
		 * processes or requests would reach the wrong method.
		 */
		static final int TRANSACTION_listPWMChips = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_listChannels = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isChannelValid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_createPWMChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setPeriod = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_getPeriod = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_setDutyCycle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getDutyCycle = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_setPolarity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getPolarity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_enableChannel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_isChannelEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
	}
	/**
	 * Chip and channel numbers address every call below; results other than the lists and
	 * isChannelValid come back as Bundles whose keys the service implementation sets.
	 */
	public int[] listPWMChips() throws android.os.RemoteException;
	public int[] listChannels(int chip) throws android.os.RemoteException;
	public boolean isChannelValid(int chip, int channel) throws android.os.RemoteException;
	public android.os.Bundle createPWMChannel(int chip, int channel) throws android.os.RemoteException;
	/**
	 * The period is a long on both sides of the call, so values beyond the int range pass through
	 * unchanged.
	 */
	public android.os.Bundle setPeriod(int chip, int channel, long period) throws android.os.RemoteException;
	public android.os.Bundle getPeriod(int chip, int channel) throws android.os.RemoteException;
	public android.os.Bundle setDutyCycle(int chip, int channel, long dutyCycle) throws android.os.RemoteException;
	public android.os.Bundle getDutyCycle(int chip, int channel) throws android.os.RemoteException;
	public android.os.Bundle setPolarity(int chip, int channel, java.lang.String polarity) throws android.os.RemoteException;
	public android.os.Bundle getPolarity(int chip, int channel) throws android.os.RemoteException;
	/**
	 * enable selects between turning the channel on and off; it crosses Binder as an int.
	 */
	public android.os.Bundle enableChannel(int chip, int channel, boolean enable) throws android.os.RemoteException;
	public android.os.Bundle isChannelEnabled(int chip, int channel) throws android.os.RemoteException;
}
