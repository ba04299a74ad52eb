/*
 * Defines the binder contract of a serial port service. On the caller's side, a Proxy turns each
 * method call into a Parcel transaction; on the service's side, a Stub base class unpacks that
 * Parcel in onTransact and calls the matching abstract method on the implementing object. Both
 * sides must agree on the DESCRIPTOR token, the numeric TRANSACTION_ codes and the exact order and
 * type of every field, or the data is misread. Every call after listSerialPorts names its port by
 * string, and all but two methods return a Bundle, which crosses the wire as a presence flag
 * followed by its contents. Event listeners pass as binders of ISerialPortListener.
 */
package com.android.server.serial;

/**
 * Binder interface of the serial port service.
 */
public interface ISerialPortService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.serial.ISerialPortService
	{
		/**
		 * Each Proxy call writes this token first, and each onTransact case other than
		 * INTERFACE_TRANSACTION checks it with enforceInterface. It is also the key that
		 * queryLocalInterface looks up.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.serial.ISerialPortService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// After this registration, asInterface called in the same process returns this Stub
			// itself, so calls become plain method calls with no Parcel copying.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ISerialPortService, generating a proxy if needed. */
		public static com.android.server.serial.ISerialPortService asInterface(android.os.IBinder obj)
		{
			// A null binder gives a null interface rather than a Proxy, so callers must check the
			// result before use.
			if ((obj==null)) {
				return null;
			}
			// This returns non-null only when the binder lives in this process and was registered
			// under DESCRIPTOR; otherwise calls have to go through a Proxy over the remote binder.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.serial.ISerialPortService))) {
				return ((com.android.server.serial.ISerialPortService)iin);
			}
			// Each call makes a new Proxy object, but they all wrap the same binder, so they reach
			// the same service.
			return new com.android.server.serial.ISerialPortService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Each case reads its arguments back in exactly the order the matching Proxy method wrote
		 * them, so reading one field too many or too few shifts every later field. An exception
		 * from the implementation leaves the case before writeNoException is written.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// This is answered without enforceInterface, so any caller can ask for the descriptor.
			// It writes only the string, with no exception marker.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_listSerialPorts:
			{
				// enforceInterface throws a SecurityException when the token the caller wrote
				// differs from DESCRIPTOR, so the implementation method is never reached.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String[] _result = this.listSerialPorts();
				reply.writeNoException();
				// The array goes out with writeStringArray and comes back with createStringArray.
				// A null array stays null, and an empty one stays empty.
				reply.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_openSerialPort:
			{
				// The name comes first, then six ints in a fixed order: baudrate, databits,
				// stopbits, parity, flowcontrol, openTimeout. All six are plain ints, so swapping
				// two of them in the Proxy would not fail here but would silently exchange, for
				// example, stop bits and data bits.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				int _arg3;
				_arg3 = data.readInt();
				int _arg4;
				_arg4 = data.readInt();
				int _arg5;
				_arg5 = data.readInt();
				int _arg6;
				_arg6 = data.readInt();
				android.os.Bundle _result = this.openSerialPort(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
				reply.writeNoException();
				// A Bundle result is written as a flag: 1 followed by the Bundle's contents, or 0
				// alone for null. The Proxy reads the flag first, so a null result reaches the
				// caller as null rather than as an empty Bundle.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_close:
			{
				// Only the port name is sent. What closing does, and what the returned Bundle
				// holds, is up to the implementation.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.close(_arg0);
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
			case TRANSACTION_getInputStream:
			{
				// Like every query here, this sends only the port name and gets a Bundle back,
				// with no typed field in the reply itself.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getInputStream(_arg0);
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
			case TRANSACTION_getOutputStream:
			{
				// Sends only the port name. Whatever the Bundle carries must itself be parcelable,
				// because it is written with writeToParcel below.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getOutputStream(_arg0);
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
			case TRANSACTION_addEventListener:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				ISerialPortListener _arg1;
				// The binder is read with readStrongBinder and wrapped by
				// ISerialPortListener.Stub.asInterface. A listener from the same process comes
				// back as the original object, one from another process as a Proxy, and a null
				// binder as a null listener.
				_arg1 = ISerialPortListener.Stub.asInterface(data.readStrongBinder());
				android.os.Bundle _result = this.addEventListener(_arg0, _arg1);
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
			case TRANSACTION_removeEventListener:
			{
				// Only the port name is sent, not the listener, so the implementation has to find
				// what to remove from the port alone.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.removeEventListener(_arg0);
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
			case TRANSACTION_serialEventCallbackFinished:
			{
				// This returns nothing, yet the call is still two-way: the reply carries only the
				// exception marker, and the Proxy's caller blocks until the implementation
				// returns.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.serialEventCallbackFinished(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setPortParameters:
			{
				// After the port name come five ints in the same order as openSerialPort's,
				// without openTimeout: baudRate, dataBits, stopBits, parity, flowControl.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				int _arg2;
				_arg2 = data.readInt();
				int _arg3;
				_arg3 = data.readInt();
				int _arg4;
				_arg4 = data.readInt();
				int _arg5;
				_arg5 = data.readInt();
				android.os.Bundle _result = this.setPortParameters(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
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
			case TRANSACTION_getBaudRate:
			{
				// A read-only query: it takes the port name and returns a Bundle, so the caller
				// has to pull the value out of the Bundle rather than getting an int.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getBaudRate(_arg0);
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
			case TRANSACTION_getDataBits:
			{
				// Same shape as getBaudRate: one string in, a Bundle or null out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getDataBits(_arg0);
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
			case TRANSACTION_getStopBits:
			{
				// Same shape as getBaudRate: one string in, a Bundle or null out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getStopBits(_arg0);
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
			case TRANSACTION_getParity:
			{
				// Same shape as getBaudRate: one string in, a Bundle or null out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getParity(_arg0);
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
			case TRANSACTION_getFlowControl:
			{
				// Same shape as getBaudRate: one string in, a Bundle or null out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getFlowControl(_arg0);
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
			case TRANSACTION_isDTR:
			{
				// Even a line-state query returns a Bundle rather than a boolean, so the caller
				// can tell a null reply apart from a false state.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isDTR(_arg0);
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
			case TRANSACTION_setDTR:
			{
				// The new state arrives as an int, and any nonzero value means true. Example: the
				// Proxy writes 1 for true, and that reads back as true here.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.setDTR(_arg0, _arg1);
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
			case TRANSACTION_isRTS:
			{
				// Same shape as isDTR: one string in, a Bundle out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isRTS(_arg0);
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
			case TRANSACTION_setRTS:
			{
				// Decoded like setDTR: the int after the port name becomes the boolean state.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.setRTS(_arg0, _arg1);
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
			case TRANSACTION_isCTS:
			{
				// CTS, DSR, CD and RI have only these is-queries in this interface, with no set
				// call, unlike DTR and RTS, which have both.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isCTS(_arg0);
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
			case TRANSACTION_isDSR:
			{
				// Same shape as isCTS: one string in, a Bundle out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isDSR(_arg0);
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
			case TRANSACTION_isCD:
			{
				// Same shape as isCTS: one string in, a Bundle out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isCD(_arg0);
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
			case TRANSACTION_isRI:
			{
				// Same shape as isCTS: one string in, a Bundle out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.isRI(_arg0);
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
			case TRANSACTION_sendBreak:
			{
				// The duration is passed through as a raw int. This layer applies no unit or range
				// check, so zero and negative values reach the implementation unchanged.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.sendBreak(_arg0, _arg1);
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
			case TRANSACTION_notifyOnDataAvailable:
			{
				// It is the first of ten notifyOn cases with one shape: a port name and a boolean
				// sent as an int, and a Bundle returned. Only the transaction code and the method
				// called differ.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnDataAvailable(_arg0, _arg1);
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
			case TRANSACTION_notifyOnOutputEmpty:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnOutputEmpty(_arg0, _arg1);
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
			case TRANSACTION_notifyOnCTS:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnCTS(_arg0, _arg1);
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
			case TRANSACTION_notifyOnDSR:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnDSR(_arg0, _arg1);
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
			case TRANSACTION_notifyOnRingIndicator:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnRingIndicator(_arg0, _arg1);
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
			case TRANSACTION_notifyOnCarrierDetect:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnCarrierDetect(_arg0, _arg1);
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
			case TRANSACTION_notifyOnOverrunError:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnOverrunError(_arg0, _arg1);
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
			case TRANSACTION_notifyOnParityError:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnParityError(_arg0, _arg1);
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
			case TRANSACTION_notifyOnFramingError:
			{
				// Same shape as notifyOnDataAvailable: a port name, a boolean read from an int,
				// and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnFramingError(_arg0, _arg1);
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
			case TRANSACTION_notifyOnBreakInterrupt:
			{
				// This is the last of the ten notifyOn cases: a port name, a boolean read from an
				// int, and a Bundle result.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				_arg1 = (0!=data.readInt());
				android.os.Bundle _result = this.notifyOnBreakInterrupt(_arg0, _arg1);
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
			case TRANSACTION_getParityErrorChar:
			{
				// Sends only the port name, and the character comes back inside the Bundle.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getParityErrorChar(_arg0);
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
			case TRANSACTION_setParityErrorChar:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				byte _arg1;
				// The character is read with readByte, which must pair with the Proxy's writeByte.
				// Reading it as an int instead would still consume one slot but break the pairing
				// if either side changes alone.
				_arg1 = data.readByte();
				android.os.Bundle _result = this.setParityErrorChar(_arg0, _arg1);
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
			case TRANSACTION_getEndOfInputChar:
			{
				// Mirrors getParityErrorChar: only the port name goes out.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				android.os.Bundle _result = this.getEndOfInputChar(_arg0);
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
			case TRANSACTION_setEndOfInputChar:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				byte _arg1;
				// Read with readByte, paired with writeByte in the Proxy's setEndOfInputChar.
				_arg1 = data.readByte();
				android.os.Bundle _result = this.setEndOfInputChar(_arg0, _arg1);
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
			case TRANSACTION_setBaudBase:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// A single int follows the port name, and this layer does not check its range.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setBaudBase(_arg0, _arg1);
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
			case TRANSACTION_getBaudBase:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getBaudBase(_arg0);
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
			case TRANSACTION_setDivisor:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// A single int follows the port name and is passed through unchecked, zero
				// included.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setDivisor(_arg0, _arg1);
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
			case TRANSACTION_getDivisor:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getDivisor(_arg0);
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
			case TRANSACTION_disableReceiveTimeout:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Only the port name is sent. The timeout value itself goes only through
				// enableReceiveTimeout.
				_arg0 = data.readString();
				android.os.Bundle _result = this.disableReceiveTimeout(_arg0);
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
			case TRANSACTION_enableReceiveTimeout:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// The int after the port name is the timeout, passed through unchanged. Its unit
				// is set by the implementation.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.enableReceiveTimeout(_arg0, _arg1);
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
			case TRANSACTION_isReceiveTimeoutEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.isReceiveTimeoutEnabled(_arg0);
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
			case TRANSACTION_getReceiveTimeout:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getReceiveTimeout(_arg0);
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
			case TRANSACTION_enableReceiveThreshold:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// The int after the port name is the threshold, passed through unchanged.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.enableReceiveThreshold(_arg0, _arg1);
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
			case TRANSACTION_disableReceiveThreshold:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Only the port name is sent.
				_arg0 = data.readString();
				android.os.Bundle _result = this.disableReceiveThreshold(_arg0);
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
			case TRANSACTION_getReceiveThreshold:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getReceiveThreshold(_arg0);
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
			case TRANSACTION_isReceiveThresholdEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.isReceiveThresholdEnabled(_arg0);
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
			case TRANSACTION_setInputBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// The requested size is passed through as a raw int, so zero and negative sizes
				// reach the implementation.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setInputBufferSize(_arg0, _arg1);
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
			case TRANSACTION_getInputBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getInputBufferSize(_arg0);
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
			case TRANSACTION_setOutputBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// The requested size is passed through as a raw int, like setInputBufferSize.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.setOutputBufferSize(_arg0, _arg1);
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
			case TRANSACTION_getOutputBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// One string in, a Bundle out.
				_arg0 = data.readString();
				android.os.Bundle _result = this.getOutputBufferSize(_arg0);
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
			case TRANSACTION_readData:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// The int is the requested size, and the data read comes back only inside the
				// Bundle. This interface has no byte-array return type.
				_arg1 = data.readInt();
				android.os.Bundle _result = this.readData(_arg0, _arg1);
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
			case TRANSACTION_writeData:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				byte[] _arg1;
				// createByteArray allocates a new array from the Parcel, and a null array sent by
				// the Proxy arrives as null. The length that follows is separate from the array's
				// size: a 10-byte array with length 4 arrives as exactly those two values.
				_arg1 = data.createByteArray();
				int _arg2;
				_arg2 = data.readInt();
				android.os.Bundle _result = this.writeData(_arg0, _arg1, _arg2);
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
			// Codes that no case matches go to Binder.onTransact, which handles the framework's
			// own codes and returns false for the rest.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Every method follows one pattern. It obtains two Parcels, writes the token and then the
		 * arguments, calls transact with flags 0 so the call blocks until the service replies,
		 * lets readException rethrow any error written by the far side, decodes the result, and
		 * recycles both Parcels in finally.
		 */
		private static class Proxy implements com.android.server.serial.ISerialPortService
		{
			/**
			 * The binder this Proxy forwards to; it never changes after construction.
			 */
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
				// Returning the remote binder means that passing this Proxy into another call
				// sends the original remote object, not the wrapper.
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				// Answered from the local constant, without any transaction.
				return DESCRIPTOR;
			}
			@Override public java.lang.String[] listSerialPorts() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make this a two-way call, so the thread waits for the service's
					// reply.
					mRemote.transact(Stub.TRANSACTION_listSerialPorts, _data, _reply, 0);
					// This must come before reading the result, because the reply starts with the
					// exception marker. An error written there is rethrown here, and the array is
					// never read.
					_reply.readException();
					_result = _reply.createStringArray();
				}
				finally {
					// Runs on both the normal and the exception path, so pooled Parcels go back
					// even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle openSerialPort(java.lang.String name, int baudrate, int databits, int stopbits, int parity, int flowcontrol, int openTimeout) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The write order here must match the read order in onTransact exactly: name,
					// then baudrate, databits, stopbits, parity, flowcontrol, openTimeout.
					_data.writeString(name);
					_data.writeInt(baudrate);
					_data.writeInt(databits);
					_data.writeInt(stopbits);
					_data.writeInt(parity);
					_data.writeInt(flowcontrol);
					_data.writeInt(openTimeout);
					mRemote.transact(Stub.TRANSACTION_openSerialPort, _data, _reply, 0);
					_reply.readException();
					// Mirrors the Stub's flag: 0 gives null, and any other value makes
					// Bundle.CREATOR read the Bundle that follows.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle close(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the port name follows the token, matching the one readString in the
					// close case.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getInputStream(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the port name only; any stream information comes back inside the
					// Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getInputStream, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getOutputStream(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the port name only; any stream information comes back inside the
					// Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getOutputStream, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle addEventListener(java.lang.String port, ISerialPortListener listener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// A null listener is sent as a null binder, which the service side turns into
					// a null listener. A non-null one goes as its binder, so the service can call
					// back into this process.
					_data.writeStrongBinder((((listener)!=null))?(listener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_addEventListener, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle removeEventListener(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends only the port name. The listener given to addEventListener is not
					// repeated here.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_removeEventListener, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void serialEventCallbackFinished(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				// A reply Parcel is still obtained, because the call is two-way and readException
				// needs it even though no value comes back.
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_serialEventCallbackFinished, _data, _reply, 0);
					// This is the only result step: the call returns normally, or it throws what
					// the service wrote.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public android.os.Bundle setPortParameters(java.lang.String port, int baudRate, int dataBits, int stopBits, int parity, int flowControl) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Five ints after the port name, in the same order as openSerialPort's
					// parameters minus openTimeout.
					_data.writeString(port);
					_data.writeInt(baudRate);
					_data.writeInt(dataBits);
					_data.writeInt(stopBits);
					_data.writeInt(parity);
					_data.writeInt(flowControl);
					mRemote.transact(Stub.TRANSACTION_setPortParameters, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getBaudRate(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getBaudRate, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getDataBits(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getDataBits, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getStopBits(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getStopBits, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getParity(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getParity, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getFlowControl(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getFlowControl, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isDTR(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isDTR, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setDTR(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 for true and 0 for false, which the Stub reads
					// as nonzero or zero.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_setDTR, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isRTS(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isRTS, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setRTS(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0, as in setDTR.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_setRTS, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isCTS(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isCTS, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isDSR(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isDSR, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isCD(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isCD, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isRI(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isRI, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle sendBreak(java.lang.String port, int duration) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The duration is written as a raw int with no check in this Proxy.
					_data.writeInt(duration);
					mRemote.transact(Stub.TRANSACTION_sendBreak, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnDataAvailable(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0. The other nine notifyOn methods below
					// write their flag the same way.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnDataAvailable, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnOutputEmpty(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnOutputEmpty, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnCTS(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnCTS, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnDSR(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnDSR, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnRingIndicator(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnRingIndicator, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnCarrierDetect(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnCarrierDetect, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnOverrunError(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnOverrunError, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnParityError(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnParityError, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnFramingError(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnFramingError, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle notifyOnBreakInterrupt(java.lang.String port, boolean state) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The boolean is written as 1 or 0.
					_data.writeInt(((state)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_notifyOnBreakInterrupt, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getParityErrorChar(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getParityErrorChar, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setParityErrorChar(java.lang.String port, byte parityError) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// writeByte pairs with the Stub's readByte in the setParityErrorChar case.
					_data.writeByte(parityError);
					mRemote.transact(Stub.TRANSACTION_setParityErrorChar, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getEndOfInputChar(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getEndOfInputChar, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setEndOfInputChar(java.lang.String port, byte endOfInput) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// writeByte pairs with the Stub's readByte in the setEndOfInputChar case.
					_data.writeByte(endOfInput);
					mRemote.transact(Stub.TRANSACTION_setEndOfInputChar, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setBaudBase(java.lang.String port, int baudBase) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The baud base is written as a raw int after the port name.
					_data.writeInt(baudBase);
					mRemote.transact(Stub.TRANSACTION_setBaudBase, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getBaudBase(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getBaudBase, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setDivisor(java.lang.String port, int divisor) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The divisor is written as a raw int, zero included; this Proxy does not
					// check it.
					_data.writeInt(divisor);
					mRemote.transact(Stub.TRANSACTION_setDivisor, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getDivisor(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getDivisor, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle disableReceiveTimeout(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_disableReceiveTimeout, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle enableReceiveTimeout(java.lang.String port, int timeout) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The timeout is written as a raw int after the port name.
					_data.writeInt(timeout);
					mRemote.transact(Stub.TRANSACTION_enableReceiveTimeout, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isReceiveTimeoutEnabled(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isReceiveTimeoutEnabled, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getReceiveTimeout(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getReceiveTimeout, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle enableReceiveThreshold(java.lang.String port, int threshold) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The threshold is written as a raw int after the port name.
					_data.writeInt(threshold);
					mRemote.transact(Stub.TRANSACTION_enableReceiveThreshold, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle disableReceiveThreshold(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_disableReceiveThreshold, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getReceiveThreshold(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getReceiveThreshold, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle isReceiveThresholdEnabled(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_isReceiveThresholdEnabled, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setInputBufferSize(java.lang.String port, int size) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The size is written as a raw int after the port name.
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_setInputBufferSize, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getInputBufferSize(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getInputBufferSize, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle setOutputBufferSize(java.lang.String port, int size) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The size is written as a raw int after the port name.
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_setOutputBufferSize, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle getOutputBufferSize(java.lang.String port) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// One string after the token; the reply is a flag and an optional Bundle.
					_data.writeString(port);
					mRemote.transact(Stub.TRANSACTION_getOutputBufferSize, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle readData(java.lang.String port, int size) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// The size is written as a raw int. Any bytes read come back only inside the
					// returned Bundle.
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_readData, _data, _reply, 0);
					_reply.readException();
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public android.os.Bundle writeData(java.lang.String port, byte[] data, int length) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(port);
					// writeByteArray copies the whole array into the Parcel whatever the length
					// argument says; a null array is written as a null marker. Example: a
					// 1024-byte array with length 16 still sends all 1024 bytes, then 16.
					_data.writeByteArray(data);
					// The length is sent after the array, matching the Stub's order of
					// createByteArray and then readInt.
					_data.writeInt(length);
					mRemote.transact(Stub.TRANSACTION_writeData, _data, _reply, 0);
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
		 * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so listSerialPorts is 1. The
		 * Stub's switch and every Proxy method use these constants, so each value must be unique
		 * and the same on both ends.
		 */
		static final int TRANSACTION_listSerialPorts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		/**
		 * FIRST_CALL_TRANSACTION + 1, which is 2.
		 */
		static final int TRANSACTION_openSerialPort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_close = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getInputStream = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_getOutputStream = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_addEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_removeEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		/**
		 * FIRST_CALL_TRANSACTION + 7, which is 8; this code's reply carries no result after the
		 * exception marker.
		 */
		static final int TRANSACTION_serialEventCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		/**
		 * FIRST_CALL_TRANSACTION + 8, which is 9.
		 */
		static final int TRANSACTION_setPortParameters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getBaudRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getDataBits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_getStopBits = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getParity = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_getFlowControl = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_isDTR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_setDTR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_isRTS = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_setRTS = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_isCTS = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_isDSR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_isCD = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_isRI = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_sendBreak = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
		/**
		 * Codes +23 through +32 are the ten notifyOn calls, which all share one argument shape.
		 */
		static final int TRANSACTION_notifyOnDataAvailable = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_notifyOnOutputEmpty = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_notifyOnCTS = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_notifyOnDSR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_notifyOnRingIndicator = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_notifyOnCarrierDetect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_notifyOnOverrunError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
		static final int TRANSACTION_notifyOnParityError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
		static final int TRANSACTION_notifyOnFramingError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
		static final int TRANSACTION_notifyOnBreakInterrupt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
		/**
		 * Codes +33 through +36 are the four calls that carry or return a single byte character.
		 */
		static final int TRANSACTION_getParityErrorChar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
		static final int TRANSACTION_setParityErrorChar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
		static final int TRANSACTION_getEndOfInputChar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
		static final int TRANSACTION_setEndOfInputChar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
		static final int TRANSACTION_setBaudBase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
		static final int TRANSACTION_getBaudBase = (android.os.IBinder.FIRST_CALL_TRANSACTION + 38);
		static final int TRANSACTION_setDivisor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 39);
		static final int TRANSACTION_getDivisor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 40);
		static final int TRANSACTION_disableReceiveTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 41);
		static final int TRANSACTION_enableReceiveTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 42);
		static final int TRANSACTION_isReceiveTimeoutEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 43);
		static final int TRANSACTION_getReceiveTimeout = (android.os.IBinder.FIRST_CALL_TRANSACTION + 44);
		static final int TRANSACTION_enableReceiveThreshold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 45);
		static final int TRANSACTION_disableReceiveThreshold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 46);
		static final int TRANSACTION_getReceiveThreshold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 47);
		static final int TRANSACTION_isReceiveThresholdEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 48);
		static final int TRANSACTION_setInputBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 49);
		static final int TRANSACTION_getInputBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 50);
		static final int TRANSACTION_setOutputBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 51);
		static final int TRANSACTION_getOutputBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 52);
		/**
		 * FIRST_CALL_TRANSACTION + 53, which is 54.
		 */
		static final int TRANSACTION_readData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 53);
		/**
		 * FIRST_CALL_TRANSACTION + 54, which is 55: the highest code the Stub handles. Higher
		 * codes fall through to Binder.onTransact.
		 */
		static final int TRANSACTION_writeData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 54);
	}
	/**
	 * Returns a string array taken straight from the reply rather than a Bundle. A null array from
	 * the implementation reaches the caller as null.
	 */
	public java.lang.String[] listSerialPorts() throws android.os.RemoteException;
	/**
	 * Takes the port name and then six ints in a fixed order. Each goes over the wire as a plain
	 * int, and this layer checks no range.
	 */
	public android.os.Bundle openSerialPort(java.lang.String name, int baudrate, int databits, int stopbits, int parity, int flowcontrol, int openTimeout) throws android.os.RemoteException;
	/**
	 * Returns a Bundle or null. Like most methods below, it reports its outcome only through what
	 * the implementation puts in that Bundle.
	 */
	public android.os.Bundle close(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getInputStream(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getOutputStream(java.lang.String port) throws android.os.RemoteException;
	/**
	 * A null listener is allowed on the wire and arrives as null.
	 */
	public android.os.Bundle addEventListener(java.lang.String port, ISerialPortListener listener) throws android.os.RemoteException;
	public android.os.Bundle removeEventListener(java.lang.String port) throws android.os.RemoteException;
	/**
	 * Returns nothing, but the call is two-way, so the caller still waits until the implementation
	 * returns.
	 */
	public void serialEventCallbackFinished(java.lang.String port) throws android.os.RemoteException;
	/**
	 * Takes the same five port settings as openSerialPort, in the same order, without the open
	 * timeout.
	 */
	public android.os.Bundle setPortParameters(java.lang.String port, int baudRate, int dataBits, int stopBits, int parity, int flowControl) throws android.os.RemoteException;
	public android.os.Bundle getBaudRate(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getDataBits(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getStopBits(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getParity(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getFlowControl(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle isDTR(java.lang.String port) throws android.os.RemoteException;
	/**
	 * The boolean crosses as 1 or 0.
	 */
	public android.os.Bundle setDTR(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle isRTS(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle setRTS(java.lang.String port, boolean state) throws android.os.RemoteException;
	/**
	 * One of the four line-state queries that have no setter here.
	 */
	public android.os.Bundle isCTS(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle isDSR(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle isCD(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle isRI(java.lang.String port) throws android.os.RemoteException;
	/**
	 * The duration passes unchanged.
	 */
	public android.os.Bundle sendBreak(java.lang.String port, int duration) throws android.os.RemoteException;
	/**
	 * The ten notifyOn methods from here on each take a port name and a boolean that switches one
	 * kind of notice, and each returns a Bundle.
	 */
	public android.os.Bundle notifyOnDataAvailable(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnOutputEmpty(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnCTS(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnDSR(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnRingIndicator(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnCarrierDetect(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnOverrunError(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnParityError(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnFramingError(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle notifyOnBreakInterrupt(java.lang.String port, boolean state) throws android.os.RemoteException;
	public android.os.Bundle getParityErrorChar(java.lang.String port) throws android.os.RemoteException;
	/**
	 * Carries a single byte, written with writeByte and read with readByte.
	 */
	public android.os.Bundle setParityErrorChar(java.lang.String port, byte parityError) throws android.os.RemoteException;
	public android.os.Bundle getEndOfInputChar(java.lang.String port) throws android.os.RemoteException;
	/**
	 * Carries a single byte, like setParityErrorChar.
	 */
	public android.os.Bundle setEndOfInputChar(java.lang.String port, byte endOfInput) throws android.os.RemoteException;
	public android.os.Bundle setBaudBase(java.lang.String port, int baudBase) throws android.os.RemoteException;
	public android.os.Bundle getBaudBase(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle setDivisor(java.lang.String port, int divisor) throws android.os.RemoteException;
	public android.os.Bundle getDivisor(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle disableReceiveTimeout(java.lang.String port) throws android.os.RemoteException;
	/**
	 * The timeout passes unchanged. disableReceiveTimeout is the separate call that turns it off.
	 */
	public android.os.Bundle enableReceiveTimeout(java.lang.String port, int timeout) throws android.os.RemoteException;
	public android.os.Bundle isReceiveTimeoutEnabled(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getReceiveTimeout(java.lang.String port) throws android.os.RemoteException;
	/**
	 * The threshold passes unchanged. disableReceiveThreshold is the separate call that turns it
	 * off.
	 */
	public android.os.Bundle enableReceiveThreshold(java.lang.String port, int threshold) throws android.os.RemoteException;
	public android.os.Bundle disableReceiveThreshold(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle getReceiveThreshold(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle isReceiveThresholdEnabled(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle setInputBufferSize(java.lang.String port, int size) throws android.os.RemoteException;
	public android.os.Bundle getInputBufferSize(java.lang.String port) throws android.os.RemoteException;
	public android.os.Bundle setOutputBufferSize(java.lang.String port, int size) throws android.os.RemoteException;
	public android.os.Bundle getOutputBufferSize(java.lang.String port) throws android.os.RemoteException;
	/**
	 * The size passes unchanged, and any data comes back inside the Bundle.
	 */
	public android.os.Bundle readData(java.lang.String port, int size) throws android.os.RemoteException;
	/**
	 * The whole array is sent along with a separate length, so the two values can differ when they
	 * reach the implementation.
	 */
	public android.os.Bundle writeData(java.lang.String port, byte[] data, int length) throws android.os.RemoteException;
}
