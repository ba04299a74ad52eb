/*
 * Carries the calls of a cloud connector service across Binder: connection control, listener
 * registration, device identity, preferences, data point upload, system monitor settings and an
 * update directory. Stub.asInterface returns the local implementation for a same-process binder
 * and wraps any other binder in a Proxy. Each Proxy method marshals its arguments under one
 * transaction code, and Stub.onTransact unmarshals them in the same order and calls the abstract
 * method on the service. Listeners travel as binders, so the service can call methods on them.
 * Every Proxy call passes flags 0 and so waits for the reply, rethrowing through readException any
 * exception the service reports.
 */
package com.android.server.cloudconnector;

/**
 * Binder interface of the cloud connector service.
 */
public interface ICloudConnectorService extends android.os.IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends android.os.Binder implements com.android.server.cloudconnector.ICloudConnectorService
	{
		/**
		 * Token for every request of this interface, checked on arrival by enforceInterface and
		 * used as the local-lookup key by attachInterface; both sides must carry the same string.
		 */
		private static final java.lang.String DESCRIPTOR = "com.android.server.cloudconnector.ICloudConnectorService";
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// Attaching under DESCRIPTOR is what lets asInterface hand back this very object to a
			// caller in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}
		/** Casts an IBinder object into a ICloudConnectorService, generating a proxy if needed. */
		public static com.android.server.cloudconnector.ICloudConnectorService asInterface(android.os.IBinder obj)
		{
			// A missing binder maps to a null service rather than a Proxy around nothing.
			if ((obj==null)) {
				return null;
			}
			// A non-null result means the binder is local. Calls then go straight to the
			// implementation with no parceling, so arguments such as lists and arrays are the
			// caller's own objects.
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof com.android.server.cloudconnector.ICloudConnectorService))) {
				return ((com.android.server.cloudconnector.ICloudConnectorService)iin);
			}
			// A remote binder is wrapped in a new Proxy on each call of asInterface.
			return new com.android.server.cloudconnector.ICloudConnectorService.Stub.Proxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
			return this;
		}
		/**
		 * Dispatches by transaction code, and every case reads the arguments in the order its
		 * Proxy method wrote them, so changing one side alone misreads the parcel. For example,
		 * code FIRST_CALL_TRANSACTION + 11 reads two strings and calls writePreference with them.
		 */
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
			switch (code)
			{
			// Descriptor query, answered with DESCRIPTOR and no token check.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_connect:
			{
				// For a void method the reply holds only the no-exception header. The Proxy still
				// waits for that header, so connect returns to the caller only after the
				// implementation has run.
				data.enforceInterface(DESCRIPTOR);
				this.connect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnect:
			{
				data.enforceInterface(DESCRIPTOR);
				// disconnect, like connect, takes no arguments and replies with only the header.
				this.disconnect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isConnected:
			{
				data.enforceInterface(DESCRIPTOR);
				// The result goes back as an int, 1 for true and 0 for false.
				boolean _result = this.isConnected();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_registerEventListener:
			{
				data.enforceInterface(DESCRIPTOR);
				ICloudConnectorEventListener _arg0;
				// The listener arrives as a binder from readStrongBinder and is turned back into
				// an interface by the listener's own Stub.asInterface, so the service can call
				// methods on it.
				_arg0 = ICloudConnectorEventListener.Stub.asInterface(data.readStrongBinder());
				this.registerEventListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterEventListener:
			{
				data.enforceInterface(DESCRIPTOR);
				ICloudConnectorEventListener _arg0;
				_arg0 = ICloudConnectorEventListener.Stub.asInterface(data.readStrongBinder());
				// Unregistration receives the listener by the same binder route as registration,
				// so the implementation sees it in the same form.
				this.unregisterEventListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_eventCallbackFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				ICloudConnectorEventListener _arg0;
				_arg0 = ICloudConnectorEventListener.Stub.asInterface(data.readStrongBinder());
				// Hands the listener to the service in the same binder form used for registration.
				this.eventCallbackFinished(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_registerDeviceRequestListener:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// The target string precedes the listener binder, which matches the write order in
				// the Proxy.
				_arg0 = data.readString();
				IDeviceRequestListener _arg1;
				_arg1 = IDeviceRequestListener.Stub.asInterface(data.readStrongBinder());
				this.registerDeviceRequestListener(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterDeviceRequestListener:
			{
				data.enforceInterface(DESCRIPTOR);
				IDeviceRequestListener _arg0;
				// Only the listener is read here; no target string accompanies unregistration.
				_arg0 = IDeviceRequestListener.Stub.asInterface(data.readStrongBinder());
				this.unregisterDeviceRequestListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_deviceRequestCallbackFinished:
			{
				data.enforceInterface(DESCRIPTOR);
				IDeviceRequestListener _arg0;
				_arg0 = IDeviceRequestListener.Stub.asInterface(data.readStrongBinder());
				// Reads one listener binder, like unregisterDeviceRequestListener, and passes it
				// on.
				this.deviceRequestCallbackFinished(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getDeviceID:
			{
				data.enforceInterface(DESCRIPTOR);
				// A null device ID is carried as a null string and read back as null by the Proxy.
				java.lang.String _result = this.getDeviceID();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_readPreference:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				// The preference name is passed through unchanged, and the returned value is
				// written back as a string, null included.
				java.lang.String _result = this.readPreference(_arg0);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_writePreference:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// Name first, then value; if either side swapped the order, the value would be
				// stored under the name.
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.writePreference(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendDataPoints:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List<java.lang.String> _arg0;
				// The list is rebuilt here as a new ArrayList of strings, and a null list written
				// by the Proxy comes back as null, not as an empty list.
				_arg0 = data.createStringArrayList();
				this.sendDataPoints(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendBinaryDataPoint:
			{
				data.enforceInterface(DESCRIPTOR);
				byte[] _arg0;
				// Four fields in a fixed order: the raw bytes, then the two strings, then the
				// string array. The Proxy writes them in the same sequence.
				_arg0 = data.createByteArray();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				java.lang.String[] _arg3;
				_arg3 = data.createStringArray();
				this.sendBinaryDataPoint(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_enableSystemMonitor:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				// Flags arrive as ints, and any nonzero value is true.
				_arg0 = (0!=data.readInt());
				this.enableSystemMonitor(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSystemMonitorEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				// The enabled state goes back as 1 or 0.
				boolean _result = this.isSystemMonitorEnabled();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_setSystemMonitorSampleRate:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				// The sample rate is passed on as read. No range is checked at this layer, so zero
				// or negative values reach the implementation.
				_arg0 = data.readInt();
				this.setSystemMonitorSampleRate(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSystemMonitorSampleRate:
			{
				data.enforceInterface(DESCRIPTOR);
				// Getters write their int result straight after the no-exception header.
				int _result = this.getSystemMonitorSampleRate();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setSystemMonitorSamplesBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				// The buffer size is a plain int handed to the implementation as read.
				this.setSystemMonitorSamplesBufferSize(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSystemMonitorSamplesBufferSize:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getSystemMonitorSamplesBufferSize();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_setSystemMonitorUploadSamplesSize:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				// The upload size is handed over unchecked, and this layer does not compare it
				// with the buffer size.
				this.setSystemMonitorUploadSamplesSize(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getSystemMonitorUploadSamplesSize:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result = this.getSystemMonitorUploadSamplesSize();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			case TRANSACTION_enableSystemMonitorMemorySampling:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				this.enableSystemMonitorMemorySampling(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSystemMonitorMemorySamplingEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				// Memory, CPU load and CPU temperature sampling each have their own enable code
				// and query code, so the three are set and read separately.
				boolean _result = this.isSystemMonitorMemorySamplingEnabled();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_enableSystemMonitorCPULoadSampling:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				this.enableSystemMonitorCPULoadSampling(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSystemMonitorCPULoadSamplingEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isSystemMonitorCPULoadSamplingEnabled();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_enableSystemMonitorCPUTemperatureSampling:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _arg0;
				_arg0 = (0!=data.readInt());
				this.enableSystemMonitorCPUTemperatureSampling(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_isSystemMonitorCPUTemperatureSamplingEnabled:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isSystemMonitorCPUTemperatureSamplingEnabled();
				reply.writeNoException();
				reply.writeInt(((_result)?(1):(0)));
				return true;
			}
			case TRANSACTION_setAppUpdateDirectory:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				// The directory path is a string that may be null, and no check is made on it
				// here.
				this.setAppUpdateDirectory(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getAppUpdateDirectory:
			{
				data.enforceInterface(DESCRIPTOR);
				// The stored path is returned as a string, or null if the implementation returns
				// null.
				java.lang.String _result = this.getAppUpdateDirectory();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			// Unhandled codes fall through to Binder's own handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client-side view of a remote service. Each method packs its arguments, blocks in
		 * transact until the service replies, and unpacks the result.
		 */
		private static class Proxy implements com.android.server.cloudconnector.ICloudConnectorService
		{
			/**
			 * The only state: the remote binder every call is sent through.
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
			@Override public void connect() throws android.os.RemoteException
			{
				// Parcels come from the shared pool and must be recycled exactly once, which the
				// finally block does even when the call throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 make the call synchronous, so this thread blocks until the service
					// has run connect.
					mRemote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
					// Rethrows the exception the service reported, if any; without this, a failing
					// call would look successful.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void disconnect() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
					// Even a void call waits for and checks the reply, so an exception thrown by
					// disconnect on the service side reaches this caller.
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public boolean isConnected() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int is read as true.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void registerEventListener(ICloudConnectorEventListener eventListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder; otherwise its binder is sent so
					// the service can call back on it.
					_data.writeStrongBinder((((eventListener)!=null))?(eventListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_registerEventListener, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void unregisterEventListener(ICloudConnectorEventListener eventListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Unregistration sends the listener's binder the same way registration did;
					// whether it matches a registered one is decided on the service side.
					_data.writeStrongBinder((((eventListener)!=null))?(eventListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_unregisterEventListener, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void eventCallbackFinished(ICloudConnectorEventListener eventListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the listener's binder, or null for a null listener.
					_data.writeStrongBinder((((eventListener)!=null))?(eventListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_eventCallbackFinished, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void registerDeviceRequestListener(java.lang.String target, IDeviceRequestListener deviceRequestListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The target is written before the listener, the order in which the Stub reads
					// them.
					_data.writeString(target);
					_data.writeStrongBinder((((deviceRequestListener)!=null))?(deviceRequestListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_registerDeviceRequestListener, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void unregisterDeviceRequestListener(IDeviceRequestListener deviceRequestListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Only the listener is sent, with no target.
					_data.writeStrongBinder((((deviceRequestListener)!=null))?(deviceRequestListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_unregisterDeviceRequestListener, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void deviceRequestCallbackFinished(IDeviceRequestListener eventListener) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((eventListener)!=null))?(eventListener.asBinder()):(null));
					mRemote.transact(Stub.TRANSACTION_deviceRequestCallbackFinished, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public java.lang.String getDeviceID() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getDeviceID, _data, _reply, 0);
					_reply.readException();
					// readString returns null when the service wrote a null device ID.
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public java.lang.String readPreference(java.lang.String preference) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The preference name is the single argument, and the value comes back in the
					// reply.
					_data.writeString(preference);
					mRemote.transact(Stub.TRANSACTION_readPreference, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void writePreference(java.lang.String preference, java.lang.String value) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Name, then value, matching the Stub's reads.
					_data.writeString(preference);
					_data.writeString(value);
					mRemote.transact(Stub.TRANSACTION_writePreference, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void sendDataPoints(java.util.List<java.lang.String> dataPoints) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// writeStringList writes the size and then each string, and the Stub rebuilds
					// the list from that.
					_data.writeStringList(dataPoints);
					mRemote.transact(Stub.TRANSACTION_sendDataPoints, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void sendBinaryDataPoint(byte[] data, java.lang.String streamId, java.lang.String streamUnit, java.lang.String[] bindTo) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Order matters: data, streamId, streamUnit and bindTo are read back in
					// exactly this sequence.
					_data.writeByteArray(data);
					_data.writeString(streamId);
					_data.writeString(streamUnit);
					_data.writeStringArray(bindTo);
					mRemote.transact(Stub.TRANSACTION_sendBinaryDataPoint, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public void enableSystemMonitor(boolean enable) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The flag is sent as 1 or 0.
					_data.writeInt(((enable)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_enableSystemMonitor, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public boolean isSystemMonitorEnabled() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSystemMonitorEnabled, _data, _reply, 0);
					_reply.readException();
					// The boolean reply is read as an int, and nonzero means enabled.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void setSystemMonitorSampleRate(int sampleRate) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The rate goes as written, with no check on this side.
					_data.writeInt(sampleRate);
					mRemote.transact(Stub.TRANSACTION_setSystemMonitorSampleRate, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public int getSystemMonitorSampleRate() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSystemMonitorSampleRate, _data, _reply, 0);
					_reply.readException();
					// The int result follows the no-exception header that readException consumed.
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void setSystemMonitorSamplesBufferSize(int size) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(size);
					mRemote.transact(Stub.TRANSACTION_setSystemMonitorSamplesBufferSize, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public int getSystemMonitorSamplesBufferSize() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSystemMonitorSamplesBufferSize, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void setSystemMonitorUploadSamplesSize(int numberOfSamples) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(numberOfSamples);
					mRemote.transact(Stub.TRANSACTION_setSystemMonitorUploadSamplesSize, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public int getSystemMonitorUploadSamplesSize() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getSystemMonitorUploadSamplesSize, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void enableSystemMonitorMemorySampling(boolean enable) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((enable)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_enableSystemMonitorMemorySampling, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public boolean isSystemMonitorMemorySamplingEnabled() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSystemMonitorMemorySamplingEnabled, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void enableSystemMonitorCPULoadSampling(boolean enable) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((enable)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_enableSystemMonitorCPULoadSampling, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public boolean isSystemMonitorCPULoadSamplingEnabled() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSystemMonitorCPULoadSamplingEnabled, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void enableSystemMonitorCPUTemperatureSampling(boolean enable) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(((enable)?(1):(0)));
					mRemote.transact(Stub.TRANSACTION_enableSystemMonitorCPUTemperatureSampling, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public boolean isSystemMonitorCPUTemperatureSamplingEnabled() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isSystemMonitorCPUTemperatureSamplingEnabled, _data, _reply, 0);
					_reply.readException();
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void setAppUpdateDirectory(java.lang.String path) throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The path string travels as is, including null.
					_data.writeString(path);
					mRemote.transact(Stub.TRANSACTION_setAppUpdateDirectory, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override public java.lang.String getAppUpdateDirectory() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getAppUpdateDirectory, _data, _reply, 0);
					_reply.readException();
					// The directory comes back as whatever string the service returned, null
					// included.
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		/**
		 * Codes follow method order from FIRST_CALL_TRANSACTION, offsets 0 to 29; for example,
		 * TRANSACTION_writePreference is FIRST_CALL_TRANSACTION + 11. Client and service must be
		 * built from the same list, because adding or moving a method shifts every later code.
		 */
		static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isConnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_registerEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_unregisterEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_eventCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_registerDeviceRequestListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_unregisterDeviceRequestListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_deviceRequestCallbackFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_getDeviceID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_readPreference = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_writePreference = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_sendDataPoints = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_sendBinaryDataPoint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_enableSystemMonitor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
		static final int TRANSACTION_isSystemMonitorEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
		static final int TRANSACTION_setSystemMonitorSampleRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
		static final int TRANSACTION_getSystemMonitorSampleRate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
		static final int TRANSACTION_setSystemMonitorSamplesBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
		static final int TRANSACTION_getSystemMonitorSamplesBufferSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
		static final int TRANSACTION_setSystemMonitorUploadSamplesSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
		static final int TRANSACTION_getSystemMonitorUploadSamplesSize = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
		static final int TRANSACTION_enableSystemMonitorMemorySampling = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
		static final int TRANSACTION_isSystemMonitorMemorySamplingEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
		static final int TRANSACTION_enableSystemMonitorCPULoadSampling = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
		static final int TRANSACTION_isSystemMonitorCPULoadSamplingEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
		static final int TRANSACTION_enableSystemMonitorCPUTemperatureSampling = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
		static final int TRANSACTION_isSystemMonitorCPUTemperatureSamplingEnabled = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
		static final int TRANSACTION_setAppUpdateDirectory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
		static final int TRANSACTION_getAppUpdateDirectory = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
	}
	/**
	 * Each method throws RemoteException when the transaction fails, for example when the
	 * service's process has died.
	 */
	public void connect() throws android.os.RemoteException;
	public void disconnect() throws android.os.RemoteException;
	public boolean isConnected() throws android.os.RemoteException;
	public void registerEventListener(ICloudConnectorEventListener eventListener) throws android.os.RemoteException;
	public void unregisterEventListener(ICloudConnectorEventListener eventListener) throws android.os.RemoteException;
	public void eventCallbackFinished(ICloudConnectorEventListener eventListener) throws android.os.RemoteException;
	public void registerDeviceRequestListener(java.lang.String target, IDeviceRequestListener deviceRequestListener) throws android.os.RemoteException;
	public void unregisterDeviceRequestListener(IDeviceRequestListener deviceRequestListener) throws android.os.RemoteException;
	public void deviceRequestCallbackFinished(IDeviceRequestListener eventListener) throws android.os.RemoteException;
	public java.lang.String getDeviceID() throws android.os.RemoteException;
	public java.lang.String readPreference(java.lang.String preference) throws android.os.RemoteException;
	public void writePreference(java.lang.String preference, java.lang.String value) throws android.os.RemoteException;
	public void sendDataPoints(java.util.List<java.lang.String> dataPoints) throws android.os.RemoteException;
	public void sendBinaryDataPoint(byte[] data, java.lang.String streamId, java.lang.String streamUnit, java.lang.String[] bindTo) throws android.os.RemoteException;
	public void enableSystemMonitor(boolean enable) throws android.os.RemoteException;
	public boolean isSystemMonitorEnabled() throws android.os.RemoteException;
	public void setSystemMonitorSampleRate(int sampleRate) throws android.os.RemoteException;
	public int getSystemMonitorSampleRate() throws android.os.RemoteException;
	public void setSystemMonitorSamplesBufferSize(int size) throws android.os.RemoteException;
	public int getSystemMonitorSamplesBufferSize() throws android.os.RemoteException;
	public void setSystemMonitorUploadSamplesSize(int numberOfSamples) throws android.os.RemoteException;
	public int getSystemMonitorUploadSamplesSize() throws android.os.RemoteException;
	public void enableSystemMonitorMemorySampling(boolean enable) throws android.os.RemoteException;
	public boolean isSystemMonitorMemorySamplingEnabled() throws android.os.RemoteException;
	public void enableSystemMonitorCPULoadSampling(boolean enable) throws android.os.RemoteException;
	public boolean isSystemMonitorCPULoadSamplingEnabled() throws android.os.RemoteException;
	public void enableSystemMonitorCPUTemperatureSampling(boolean enable) throws android.os.RemoteException;
	public boolean isSystemMonitorCPUTemperatureSamplingEnabled() throws android.os.RemoteException;
	public void setAppUpdateDirectory(java.lang.String path) throws android.os.RemoteException;
	public java.lang.String getAppUpdateDirectory() throws android.os.RemoteException;
}
