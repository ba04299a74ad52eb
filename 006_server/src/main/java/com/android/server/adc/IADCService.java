/*
 * Binder plumbing for the ADC service's two calls: readSample(chip, channel), which returns a
 * Bundle or null, and getAvailableADCs, which returns a list of names. The service side extends
 * Stub, whose onTransact decodes each transaction code and writes the reply. Proxy encodes the
 * same calls for a remote binder. asInterface returns the local object in the same process and a
 * Proxy otherwise.
 */
package com.android.server.adc;

/**
 * Binder interface of the ADC service: samples of the IIO analog channels.
 */
public interface IADCService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.adc.IADCService
	{
		/**
		 * The token both ends write and check; stub and proxy must use the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.adc.IADCService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a IADCService, generating a proxy if needed. */
		public static com.android.server.adc.IADCService asInterface(android.os.IBinder obj)
		{
			if ((obj==null)) {
				return null;
			}
			// A same-process binder answers with its own object, so calls skip parceling.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.adc.IADCService))) {
				return ((com.android.server.adc.IADCService)iin);
			}
			return new com.android.server.adc.IADCService.Stub.Proxy(obj);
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
			case TRANSACTION_readSample:
			{
				// Refuses a parcel whose interface token is not DESCRIPTOR before reading the chip
				// name and channel.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				_arg1 = data.readInt();
				android.os.Bundle _result = this.readSample(_arg0, _arg1);
				reply.writeNoException();
				// A nullable Bundle goes out as a flag: 1 followed by the Bundle, or 0 alone for
				// null. The proxy reads the flag first to mirror this.
				if ((_result)!=null) {
					reply.writeInt(1);
					_result.writeToParcel(reply, 0);
				}
				else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getAvailableADCs:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List<java.lang.String> _result = this.getAvailableADCs();
				reply.writeNoException();
				// A null list is written as length -1 and comes back as null from
				// createStringArrayList on the proxy side.
				reply.writeStringList(_result);
				return true;
			}
			}
			// Any other code falls back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy implements com.android.server.adc.IADCService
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
			@Override public android.os.Bundle readSample(java.lang.String adcChip, int channel) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				android.os.Bundle _result;
				try {
					// The chip name, then the channel: this must match the read order in
					// onTransact.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(adcChip);
					_data.writeInt(channel);
					mRemote.transact(Stub.TRANSACTION_readSample, _data, _reply, 0);
					// Rethrows an exception the service wrote in place of a result, before the
					// presence flag is read.
					_reply.readException();
					// A flag of 0 yields null with no Bundle read; any nonzero flag means a Bundle
					// follows and is rebuilt with Bundle.CREATOR.
					_result = ((0!=_reply.readInt()) ? android.os.Bundle.CREATOR.createFromParcel(_reply) : null);
				}
				finally {
					// Runs in finally, so both parcels are recycled even when the call throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public java.util.List<java.lang.String> getAvailableADCs() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.util.List<java.lang.String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAvailableADCs, _data, _reply, 0);
					_reply.readException();
					// Builds a new ArrayList from the reply, or null if the service sent a null
					// list.
					_result = _reply.createStringArrayList();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Numbered from FIRST_CALL_TRANSACTION in declaration order; reordering the methods
		 * without changing both sides would mismatch calls.
		 */
		static final int TRANSACTION_readSample = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getAvailableADCs = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
	}
	public android.os.Bundle readSample(java.lang.String adcChip, int channel) throws android.os.RemoteException;
	public java.util.List<java.lang.String> getAvailableADCs() throws android.os.RemoteException;
}
