/*
 * Exposes a Binder service through which apps holding the connector permission control a cloud
 * connection: connect and disconnect, listeners for events and device requests, preferences, data
 * point upload and system monitor settings. Construction builds the library CloudConnector around
 * the preferences manager, the event and device request handlers, the firmware updater, the RCI
 * handler and a file system adapter. It then starts a background looper thread, and connect and
 * disconnect are posted to that thread so they run one at a time, off the Binder threads. A
 * network callback posts a connect when a Wi-Fi, Ethernet or cellular network appears and
 * auto-connect is on, and posts a disconnect once the last such network is lost. Data points
 * arrive as CSV lines and are parsed into typed data points. File access requested by the library
 * goes through FileUtils, with reads and writes above 256 KB split into blocks.
 */
package com.android.server.cloudconnector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.android.com.digi.connector.IPlatformCustomization;
import com.android.com.digi.connector.android.CloudConnector;
import com.android.com.digi.connector.core.BinaryDataPoint;
import com.android.com.digi.connector.core.DataPoint;
import com.android.com.digi.connector.core.DataStream;
import com.android.com.digi.connector.core.system.Location;
import com.android.com.digi.connector.core.utils.Base64Utils;
import com.android.com.digi.connector.facilities.messaging.FileSystemManager;
import com.android.server.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Cloud Connector service implementation.
 */
public class CloudConnectorServiceImpl extends ICloudConnectorService.Stub {

	// Constants.
	private static final String TAG = "CloudConnectorService";
	
	// Variables.
	private final Context context;
	/**
	 * Built once in createCloudConnector and used by the Binder methods, the action handler and
	 * the system monitor.
	 */
	private CloudConnector cloudConnector;
	/**
	 * Set only at the end of systemReady, so a second call after a successful start returns at
	 * once.
	 */
	private boolean initialized = false;

	/**
	 * Started by systemReady when the stored preference enables it, and started or stopped later
	 * by enableSystemMonitor.
	 */
	private CloudConnectorSystemMonitor cloudConnectorSystemMonitor;
	/**
	 * Assigned on the worker thread; initWorkerThread waits on a latch until it is set, so connect
	 * and disconnect find a handler to post to.
	 */
	private CloudConnectorActionHandler cloudConnectorActionHandler;
	private CloudConnectorEventsHandler cloudConnectorEventsHandler;
	private CloudConnectorDeviceRequestHandler cloudConnectorDeviceRequestHandler;
	private CloudConnectorPreferencesManager cloudConnectorPreferencesManager;
	private CloudConnectorFirmwareUpdater cloudConnectorFirmwareUpdater;
	private CloudConnectorRCIHandler cloudConnectorRCIHandler;
	/**
	 * Partial wake lock created in systemReady. It is also the lock object guarding
	 * pendingBroadcasts, so it must exist before either pending-broadcast method runs.
	 */
	private PowerManager.WakeLock wakeLock;
	
	// Network state.
	private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
		// Matching networks that are currently available.
		private final Set<Network> availableNetworks = new HashSet<Network>();

		// Every matching network is added and triggers connectivityChanged(true); that method does
		// nothing when already connected or when auto-connect is off, so a second network coming
		// up posts no extra connect.
		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			availableNetworks.add(network);
			connectivityChanged(true);
		}

		// Example: with Wi-Fi and Ethernet both up, losing Wi-Fi leaves Ethernet in the set and
		// nothing is posted; losing Ethernet too empties the set and posts a disconnect.
		@Override
		public void onLost(Network network) {
			super.onLost(network);
			availableNetworks.remove(network);
			// A disconnect is triggered only when no matching network is still up.
			if (availableNetworks.isEmpty())
				connectivityChanged(false);
		}
	};
	
	// Wake lock.
	private static final String WAKELOCK_KEY = "CloudConnectorService";
	/**
	 * Name given to the looper thread that runs connect and disconnect.
	 */
	private static final String THREAD_NAME = "CloudConnectorService";
	public static final boolean D = false;
	/**
	 * The limits below are joined into their error texts when the class loads, so the sample rate
	 * message reads "...equal or greater than 5 seconds" and changing a constant also changes its
	 * message.
	 */
	public static final int MINIMUM_SAMPLE_RATE = 5; // 5 seconds.
	public static final String ERROR_INVALID_SYSTEM_MONITOR_SAMPLE_RATE = "Sample rate must be equal or greater than " + MINIMUM_SAMPLE_RATE + " seconds";
	public static final int MAXIMUM_UPLOAD_SAMPLES_SIZE = 250;
	public static final String ERROR_INVALID_SYSTEM_MONITOR_UPLOAD_SAMPLES_SIZE = "The number of samples to store before uploading must be greater than 0 and lower than " + MAXIMUM_UPLOAD_SAMPLES_SIZE;
	/**
	 * Number of outstanding wake lock requests; the wake lock is held while this is above zero.
	 */
	private int pendingBroadcasts;
	
	// Permissions.
	private static final String CC_PERMISSION = "com.digi.android.permission.CLOUD_CONNECTOR";
	
	// Error messages.
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";
	private static final String ERROR_LISTENER_NULL = "Listener cannot be null";
	private static final String ERROR_PREFERENCE_NULL = "Preference cannot be null";
	private static final String ERROR_VALUE_NULL = "Preference value cannot be null";
	private static final String ERROR_DATAPOINTS_NULL = "Data points cannot be null";
	
	// Constants.
	private static final int ACTION_CONNECT = 0;
	/**
	 * Message codes that connect and disconnect post to CloudConnectorActionHandler.
	 */
	private static final int ACTION_DISCONNECT = 1;

	/**
	 * 256 KB.
	 */
	private static final int MAXIMUM_TRANSACTION_SIZE = 256 * 1024;
	
	/**
	 * Constructor.
	 * @param context The Android context.
	 */
	public CloudConnectorServiceImpl(Context context) {
		// The context is stored before systemReady runs, because systemReady reads the power and
		// connectivity services from it.
		this.context = context;
		// The service is fully started by the time the constructor returns.
		systemReady();
	}
	
	/**
	 * Initializes the service. Does nothing if it is already initialized.
	 */
	public void systemReady() {
		// Makes repeated calls harmless once a start has finished.
		if (initialized)
			return;

		// The wake lock is created before any other setup, because incrementPendingBroadcasts and
		// decrementPendingBroadcasts synchronize on it and would fail on a null lock.
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		
		// Create the CloudConnector object.
		createCloudConnector();
		
		// Start worker thread.
		initWorkerThread();
		
		// See if system monitor needs to be started.
		if (cloudConnectorPreferencesManager.isSystemMonitorEnabled())
			cloudConnectorSystemMonitor.start();
		
		// Listen for network connection changes. If device connects, connect to Device Cloud if auto connect is enabled.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A request with several transport types is met by a network with any one of them. It is
		// registered last, so an onAvailable that fires at once finds the preferences manager and
		// the action handler ready.
		cm.registerNetworkCallback(
			new NetworkRequest.Builder()
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.build()
			, networkCallback);

		// Reached only if every step above returned normally; an exception leaves the flag false.
		initialized = true;
	}
	
	/**
	 * Creates the {@link CloudConnector} object and all required.
	 */
	private void createCloudConnector() {
		// Temporarily disable user required.
		Environment.setUserRequired(false);
		
		// Instantiate events and device request handlers.
		cloudConnectorEventsHandler = new CloudConnectorEventsHandler(this);
		// Both handlers receive this service instance, and they are registered with the connector
		// once it exists.
		cloudConnectorDeviceRequestHandler = new CloudConnectorDeviceRequestHandler(this);
		
		// Instantiate preferences manager with context.
		cloudConnectorPreferencesManager = new CloudConnectorPreferencesManager(context);
		
		// Instantiate the firmware updater.
		cloudConnectorFirmwareUpdater = new CloudConnectorFirmwareUpdater(context);
		
		// Instantiate the RCI handler to support remote configuration commands.
		cloudConnectorRCIHandler = new CloudConnectorRCIHandler(context);
		
		// Built after the preferences manager because it takes that manager; the same
		// customization object is shared with the connector and the file system adapter.
		CloudConnectorPlatformCustomization cloudConnectorPlatformCustomization = new CloudConnectorPlatformCustomization(context, cloudConnectorPreferencesManager);
		// The FileSystemImpl given here is how the library reaches local files, through the
		// FileUtils wrappers below.
		cloudConnector = new CloudConnector(cloudConnectorPlatformCustomization, cloudConnectorRCIHandler, cloudConnectorFirmwareUpdater, new FileSystemImpl(cloudConnectorPlatformCustomization));
		
		// Register events and device request listeners.
		cloudConnector.registerEventsListener(cloudConnectorEventsHandler);
		// Listeners are registered before the system monitor is built and before any connect can
		// be posted.
		cloudConnector.registerDeviceRequestListener(cloudConnectorDeviceRequestHandler);
		
		// Instantiate system monitor.
		cloudConnectorSystemMonitor = new CloudConnectorSystemMonitor(context, cloudConnectorPreferencesManager, cloudConnector);
		
		// Configure useSystemTime.
		DataPoint.useSystemTime(true);
		
		// Re-enable userRequired.
		Environment.setUserRequired(true);
	}
	
	/**
	 * Initializes the worker thread.
	 */
	private void initWorkerThread() {
		// The action handler is assigned on this thread once it runs; this method waits until it
		// is assigned. connect and disconnect post to that handler.
		final CountDownLatch handlerReady = new CountDownLatch(1);
		// A Handler created with no arguments binds to the Looper of the thread that creates it.
		// That is why the action handler is created inside run, after Looper.prepare, so its
		// messages run on this thread.
		Thread workerThread = new Thread(THREAD_NAME) {
			@Override
			public void run() {
				// Background priority keeps connection work from competing with foreground
				// threads.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Looper.prepare();
				
				// Create the action handler within this thread so messages are executed in it.
				cloudConnectorActionHandler = new CloudConnectorActionHandler();
				// Signals the waiting caller only after the handler field is assigned.
				handlerReady.countDown();
				
				// Blocks here and processes posted messages one after another for the life of the
				// thread.
				Looper.loop();
			}
		};
		
		// The thread has started, but the handler may not exist yet; the await below covers that
		// gap.
		workerThread.start();
		// If the wait is interrupted, the interrupt flag is set again and the method returns
		// without a guarantee that the handler has been assigned.
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#connect()
	 */
	@Override
	public void connect() {
		// Posts and returns immediately; the connect runs later on the worker thread, so the
		// caller learns the outcome only through isConnected or the event listeners.
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorActionHandler.sendEmptyMessage(ACTION_CONNECT);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#disconnect()
	 */
	@Override
	public void disconnect() {
		// Queued after any earlier connect, so a connect followed by a disconnect runs in that
		// order.
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorActionHandler.sendEmptyMessage(ACTION_DISCONNECT);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#isConnected()
	 */
	@Override
	public boolean isConnected() {
		checkCallingPermission(CC_PERMISSION);
		// Reads the connector state directly on the Binder thread, without going through the
		// worker thread.
		return cloudConnector.isConnected();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#registerEventListener(com.android.server.cloudconnector.ICloudConnectorEventListener)
	 */
	@Override
	public void registerEventListener(ICloudConnectorEventListener eventListener) {
		// A null listener is rejected here, before the events handler sees it.
		checkCallingPermission(CC_PERMISSION);
		if (eventListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorEventsHandler.registerListener(eventListener);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#unregisterEventListener(com.android.server.cloudconnector.ICloudConnectorEventListener)
	 */
	@Override
	public void unregisterEventListener(ICloudConnectorEventListener eventListener) {
		checkCallingPermission(CC_PERMISSION);
		if (eventListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorEventsHandler.unregisterListener(eventListener);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#eventCallbackFinished(com.android.server.cloudconnector.ICloudConnectorEventListener)
	 */
	@Override
	public void eventCallbackFinished(ICloudConnectorEventListener eventListener) {
		// Forwards the listener's report that it finished handling a callback to the events
		// handler.
		checkCallingPermission(CC_PERMISSION);
		if (eventListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorEventsHandler.callbackFinished(eventListener);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#registerDeviceRequestListener(java.lang.String, com.android.server.cloudconnector.IDeviceRequestListener)
	 */
	@Override
	public void registerDeviceRequestListener(String target, IDeviceRequestListener deviceRequestListener) {
		// Only the listener is checked for null; target is passed through as given.
		checkCallingPermission(CC_PERMISSION);
		if (deviceRequestListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorDeviceRequestHandler.registerListener(target, deviceRequestListener);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#unregisterDeviceRequestListener(com.android.server.cloudconnector.IDeviceRequestListener)
	 */
	@Override
	public void unregisterDeviceRequestListener(IDeviceRequestListener deviceRequestListener) {
		checkCallingPermission(CC_PERMISSION);
		if (deviceRequestListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorDeviceRequestHandler.unregisterListener(deviceRequestListener);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#deviceRequestCallbackFinished(com.android.server.cloudconnector.IDeviceRequestListener)
	 */
	@Override
	public void deviceRequestCallbackFinished(IDeviceRequestListener eventListener) {
		// Same pattern as eventCallbackFinished, but for the device request handler.
		checkCallingPermission(CC_PERMISSION);
		if (eventListener == null)
			throw new NullPointerException(ERROR_LISTENER_NULL);
		
		cloudConnectorDeviceRequestHandler.callbackFinished(eventListener);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#getDeviceID()
	 */
	@Override
	public String getDeviceID() {
		checkCallingPermission(CC_PERMISSION);
		// Clearing the identity makes the preferences read run as this service instead of the
		// Binder caller; the finally block restores the caller's identity even if the read throws.
		long identityToken = clearCallingIdentity();
		try {
			return cloudConnectorPreferencesManager.getDeviceID();
		} finally {
			restoreCallingIdentity(identityToken);
		}
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#readPreference(java.lang.String)
	 */
	@Override
	public String readPreference(String preference) {
		// Both the name and the stored value come from the preferences manager; only a null name
		// is rejected here.
		checkCallingPermission(CC_PERMISSION);
		if (preference == null)
			throw new NullPointerException(ERROR_PREFERENCE_NULL);

		return cloudConnectorPreferencesManager.readParameter(preference);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#writePreference(java.lang.String, java.lang.String)
	 */
	@Override
	public void writePreference(String preference, String value) {
		// Both arguments are checked before anything is written, so a null value leaves the
		// preference unchanged.
		checkCallingPermission(CC_PERMISSION);
		if (preference == null)
			throw new NullPointerException(ERROR_PREFERENCE_NULL);
		if (value == null)
			throw new NullPointerException(ERROR_VALUE_NULL);
		
		cloudConnectorPreferencesManager.writeParameter(preference, value);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#sendDataPoints(java.util.List)
	 */
	@Override
	public void sendDataPoints(List<String> dataPoints) {
		// A null list throws, but a null or invalid line inside it is skipped, because
		// parseDataPoint returns null for it.
		checkCallingPermission(CC_PERMISSION);
		if (dataPoints == null)
			throw new NullPointerException(ERROR_DATAPOINTS_NULL);
		
		// Example: for the lines "12,,,,,INTEGER" and "abc,,,,,INTEGER", only the first parses, so
		// the list holds one point. An empty input list is passed to the connector as an empty
		// list.
		ArrayList<DataPoint> dataPointsList = new ArrayList<DataPoint>();
		
		// Create the DP and the associated DS.
		for (String dpString : dataPoints) {
			DataPoint dp = parseDataPoint(dpString);
			if (dp != null)
				dataPointsList.add(dp);
		}
		
		// Send data points.
		cloudConnector.sendDataPoint(dataPointsList);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#sendBinaryDataPoint(byte[], java.lang.String, java.lang.String, java.lang.String[])
	 */
	@Override
	public void sendBinaryDataPoint(byte[] data, String streamId, String streamUnit, String[] bindTo) {
		// streamUnit and bindTo may be null; only data and streamId are required, and either being
		// null raises the same data points message.
		checkCallingPermission(CC_PERMISSION);
		if (data == null || streamId == null)
			throw new NullPointerException(ERROR_DATAPOINTS_NULL);
		
		// Create the data stream.
		DataStream stream = new DataStream(streamId, streamUnit, bindTo);
		
		// Create the binary data point.
		BinaryDataPoint binDataPoint = new BinaryDataPoint(data, stream);
		
		// Send it.
		cloudConnector.sendBinaryDataPoint(binDataPoint);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#enableSystemMonitor(boolean)
	 */
	@Override
	public void enableSystemMonitor(boolean enable) {
		// The preference is stored first, so the setting survives even if start or stop fails.
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorPreferencesManager.setSystemMonitorEnabled(enable);

		// The monitor is started or stopped only when the request changes its running state, so
		// enabling it twice starts it once.
		if (enable && !cloudConnectorSystemMonitor.isRunning())
			cloudConnectorSystemMonitor.start();
		else if (!enable && cloudConnectorSystemMonitor.isRunning())
			cloudConnectorSystemMonitor.stop();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#isSystemMonitorEnabled()
	 */
	@Override
	public boolean isSystemMonitorEnabled() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.isSystemMonitorEnabled();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#setSystemMonitorSampleRate(int)
	 */
	@Override
	public void setSystemMonitorSampleRate(int sampleRate) {
		checkCallingPermission(CC_PERMISSION);
		// Only the stored value changes here; unlike the buffer size setter, a running monitor is
		// not restarted.
		cloudConnectorPreferencesManager.setSystemMonitorSampleRate(sampleRate);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#getSystemMonitorSampleRate()
	 */
	@Override
	public int getSystemMonitorSampleRate() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.getSystemMonitorSampleRate();
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#setSystemMonitorSamplesBufferSize(int)
	 */
	@Override
	public void setSystemMonitorSamplesBufferSize(int size) {
		// The new size is stored before the restart, so the restarted monitor reads the new value.
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorPreferencesManager.setSystemMonitorSamplesBufferSize(size);
		// A stopped monitor is not started here; it picks up the size on its next start.
		if (cloudConnectorSystemMonitor.isRunning())
			cloudConnectorSystemMonitor.restart();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#getSystemMonitorSamplesBufferSize()
	 */
	@Override
	public int getSystemMonitorSamplesBufferSize() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.getSystemMonitorSamplesBufferSize();
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#setSystemMonitorUploadSamplesSize(int)
	 */
	@Override
	public void setSystemMonitorUploadSamplesSize(int numberOfSamples) {
		checkCallingPermission(CC_PERMISSION);
		// Stored only; no restart follows here.
		cloudConnectorPreferencesManager.setSystemMonitorUploadSamplesSize(numberOfSamples);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#getSystemMonitorUploadSamplesSize()
	 */
	@Override
	public int getSystemMonitorUploadSamplesSize() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.getSystemMonitorUploadSamplesSize();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#enableSystemMonitorMemorySampling(boolean)
	 */
	@Override
	public void enableSystemMonitorMemorySampling(boolean enable) {
		checkCallingPermission(CC_PERMISSION);
		// The memory, CPU load and CPU temperature flags below are only stored; none of their
		// setters starts, stops or restarts the monitor.
		cloudConnectorPreferencesManager.setSystemMonitorMemorySamplingEnabled(enable);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#isSystemMonitorMemorySamplingEnabled()
	 */
	@Override
	public boolean isSystemMonitorMemorySamplingEnabled() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.isSystemMonitorMemorySamplingEnabled();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#enableSystemMonitorCPULoadSampling(boolean)
	 */
	@Override
	public void enableSystemMonitorCPULoadSampling(boolean enable) {
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorPreferencesManager.setSystemMonitorCPULoadSamplingEnabled(enable);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#isSystemMonitorCPULoadSamplingEnabled()
	 */
	@Override
	public boolean isSystemMonitorCPULoadSamplingEnabled() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.isSystemMonitorCPULoadSamplingEnabled();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#enableSystemMonitorCPUTemperatureSampling(boolean)
	 */
	@Override
	public void enableSystemMonitorCPUTemperatureSampling(boolean enable) {
		checkCallingPermission(CC_PERMISSION);
		cloudConnectorPreferencesManager.setSystemMonitorCPUTemperatureSamplingEnabled(enable);
	}
	
	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#isSystemMonitorCPUTemperatureSamplingEnabled()
	 */
	@Override
	public boolean isSystemMonitorCPUTemperatureSamplingEnabled() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.isSystemMonitorCPUTemperatureSamplingEnabled();
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#setAppUpdateDirectory(java.lang.String)
	 */
	@Override
	public void setAppUpdateDirectory(String path) {
		checkCallingPermission(CC_PERMISSION);
		// The path is passed through without a null check.
		cloudConnectorPreferencesManager.setAppUpdateDirectory(path);
	}

	/* (non-Javadoc)
	 * @see com.android.server.cloudconnector.ICloudConnectorService#getAppUpdateDirectory()
	 */
	@Override
	public String getAppUpdateDirectory() {
		checkCallingPermission(CC_PERMISSION);
		return cloudConnectorPreferencesManager.getAppUpdateDirectory();
	}
	
	/**
	 * Handles auto connect when connectivity changes.
	 * @param connected Tells if the device is connected to a network or not.
	 */
	private void connectivityChanged(boolean connected) {
		// Clearing the identity makes the permission checks inside isConnected, connect and
		// disconnect see this process's own uid, so they pass no matter which thread delivered the
		// network callback.
		long identityToken = clearCallingIdentity();
		try {
			// If we are already connected we don't care.
			if (connected && !isConnected() && cloudConnectorPreferencesManager.isAutoConnectEnabled())
				connect();
			else if (!connected && isConnected())
				disconnect();
		} finally {
			// The identity saved above is restored even if connect or disconnect throws.
			restoreCallingIdentity(identityToken);
		}
	}
	
	/**
	 * Creates request for a power lock.
	 */
	public void incrementPendingBroadcasts() {
		// Only the change from 0 to 1 acquires the lock. Example: two calls move the count 0 to 1
		// (acquire) and 1 to 2 (no action).
		synchronized (wakeLock) {
			if (pendingBroadcasts++ == 0) {
				try {
					// A failed acquire is logged, and the count stays raised.
					wakeLock.acquire();
				} catch (Exception e) {
					Log.e(TAG, "exception in acquireWakeLock()", e);
				}
			}
		}
	}
	
	/**
	 * Creates a request to release the power lock.
	 */
	public void decrementPendingBroadcasts() {
		// Only the change from 1 to 0 releases the lock. Example: after two increments, the first
		// call moves the count 2 to 1 and keeps the lock, and the second moves 1 to 0 and releases
		// it.
		synchronized (wakeLock) {
			if (--pendingBroadcasts == 0) {
				try {
					// isHeld guards against releasing a lock that is not held, which would throw;
					// that case is logged as a warning instead.
					if (wakeLock.isHeld()) {
						wakeLock.release();
					} else {
						Log.w(TAG, "Can't release wakelock again!");
					}
				} catch (Exception e) {
					Log.e(TAG, "exception in releaseWakeLock()", e);
				}
			}
		}
	}

	/**
	 * Returns the Android context.
	 * @return The Android context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Check that the calling process has a specific permission. Calls from
	 * the own process are always allowed.
	 * 
	 * @param permission The permission to check.
	 * @throws IllegalArgumentException if {@code permission} is {@code null}.
	 * @throws SecurityException if caller does not have the specified permission.
	 */
	private void checkCallingPermission(String permission) {
		// A null permission raises IllegalArgumentException before any uid lookup.
		if (permission == null)
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);

		// Outside a Binder transaction, and after clearCallingIdentity, this returns the service's
		// own uid, so internal calls skip enforcement.
		int uid = Binder.getCallingUid();
		if (uid == Process.myUid())
			return;

		// enforceCallingPermission throws SecurityException when the Binder caller lacks the
		// permission.
		context.enforceCallingPermission(permission, null);
	}
	
	/**
	 * Class to handle incoming actions.
	 */
	private class CloudConnectorActionHandler extends Handler {
		/**
		 * Runs on the worker thread, so start and stop never overlap each other.
		 */
		public void handleMessage(Message m) {
			switch (m.what) {
				// Connect.
				case ACTION_CONNECT:
					// Skipping when already connected or still starting turns repeated connect
					// messages into at most one start.
					if (!cloudConnector.isConnected() && !cloudConnector.isStarting())
						cloudConnector.start();
					break;
				// Disconnect.
				case ACTION_DISCONNECT:
					// Stop is called on every disconnect message, whatever the current state.
					cloudConnector.stop();
					break;
			}
		}
	}

	/**
	 * Parses a CSV line describing a data point and creates the data point
	 * with its associated data stream.
	 * @param dpString CSV line with the data point fields.
	 * @return The parsed data point, or {@code null} if the line is
	 *         {@code null}, empty or not valid.
	 */
	private DataPoint parseDataPoint(String dpString) {
		// A null or empty line returns null at the end. Fields are split on commas, and a quote at
		// the start of a field opens a quoted section in which commas are kept.
		if (dpString != null && dpString.isEmpty() == false) {
			List<String> dpArray = new ArrayList<String>();
			char csvQuote = '"';
			char csvSeparator = ',';
			StringBuffer curVal = new StringBuffer();
			boolean inQuote = false;
			char[] chars = dpString.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char ch = chars[i];
				// Inside quotes, a quote followed by a comma or by the end of the line closes the
				// section and is dropped; any other quote is kept as a literal character.
				if (inQuote) {
					if (ch == csvQuote) {
						if (((chars.length == (i + 1)) || ((chars.length > (i + 1)) && (chars[i + 1] == csvSeparator)))) {
							inQuote = false;
						} else {
							curVal.append(ch);
						}
					} else {
						curVal.append(ch);
					}
				} else {
					if (ch == csvQuote) {
						// Outside quotes, a quote in the middle of a field is literal. A quote
						// that begins a field and is directly followed by a comma or the end of
						// the line is also literal, and opens no section.
						if (curVal.length() > 0) {
							curVal.append(csvQuote);
						} else if (((chars.length == (i + 1)) || ((chars.length > (i + 1)) && (chars[i + 1] == csvSeparator)))) {
							curVal.append(csvQuote);
						} else {
							// Example: in `5,,,,"1,2,3",STRING` the quote before 1 opens a
							// section, the quote before the last comma closes it, and field 4
							// becomes 1,2,3 with its commas kept.
							inQuote = true;
						}
					} else if (ch == csvSeparator) {
						dpArray.add(curVal.toString());
						curVal = new StringBuffer();
					} else {
						curVal.append(ch);
					}
				}
			}
			
			// The last field has no trailing comma, so it is added here; a line ending in a comma
			// gains an empty final field.
			dpArray.add(curVal.toString());
			
			// Six fields are required: value at 0, type at 5, and fields 1 to 4 read below. Fields
			// 6 to 8 are optional.
			if (dpArray.size() < 6)
				return null;
			
			// Get the mandatory data.
			String dataType = dpArray.get(5);
			// Field 0 is kept as raw text and converted according to the type in field 5.
			String data = dpArray.get(0);
			
			// Sanity checks.
			if (dataType == null || data == null)
				return null;
			
			// Non mandatory data, check for existence first.
			DataStream dataStream = new DataStream(dpArray.size() > 8 ? dpArray.get(8) : "",
					dpArray.size() > 6 ? dpArray.get(6) : "",
					dpArray.size() > 7 ? dpArray.get(7).split(",") : new String[0]);
			// Field 8 becomes the stream id, 6 the unit and 7 the bind list, split on commas. An
			// empty field 7 splits to a one-element array holding an empty string, while a missing
			// field 7 gives an empty array.
			String qualityStr = dpArray.get(2);
			Integer quality = null;
			
			if (qualityStr != null && qualityStr.isEmpty() == false) {
				try {
					// A quality that is not an integer is dropped to null rather than rejecting
					// the line.
					quality = Integer.valueOf(qualityStr);
				} catch (NumberFormatException e) {
					quality = null;
				}
			}
			
			String locationStr = dpArray.get(4);
			Location location = null;
			// A location must hold three comma-separated parts, which usually needs quoting, as in
			// the example above. Fewer than three rejects the whole line, while extra parts beyond
			// the third are ignored.
			if (locationStr != null && locationStr.isEmpty() == false) {
				String[] locArray = locationStr.split(",");
				if (locArray.length < 3)
					return null;
				location = new Location(locArray[0], locArray[1], locArray[2]);
			}
			
			// Stays null for an unknown type name, so such a line is dropped by sendDataPoints.
			// Type names are matched case-sensitively.
			DataPoint dp = null;
			
			// Create the data point depending on the type.
			switch (dataType) {
				case "INTEGER":
					int iData = 0;
					try {
						// A value that does not parse for the numeric type rejects the line; for
						// example "12.5" under INTEGER returns null.
						iData = Integer.parseInt(data);
					} catch (NumberFormatException e) {
						return null;
					}
					dp = new DataPoint(iData, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				case "LONG":
					long ltData = 0;
					try {
						ltData = Long.parseLong(data);
					} catch (NumberFormatException e) {
						return null;
					}
					// Fields 3 and 1 are passed to every DataPoint constructor in this order; only
					// the value's Java type changes between cases.
					dp = new DataPoint(ltData, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				case "FLOAT":
					float ftData = 0;
					try {
						ftData = Float.parseFloat(data);
					} catch (NumberFormatException e) {
						return null;
					}
					dp = new DataPoint(ftData, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				case "DOUBLE":
					double dData = 0;
					try {
						dData = Double.parseDouble(data);
					} catch (NumberFormatException e) {
						return null;
					}
					dp = new DataPoint(dData, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				case "STRING":
					dp = new DataPoint(data, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				case "BINARY":
					// The value is Base64-decoded and passed on as a byte array.
					byte[] bData = Base64Utils.decode(data);
					dp = new DataPoint(bData, dataStream, dpArray.get(3), dpArray.get(1), quality, location);
					break;
				default:
					break;
			}
			return dp;
		}
		return null;
	}
	
	/**
	 * Adapts the library's file system calls to FileUtils. Each method rejects a null path, and
	 * the read and write paths split large transfers into blocks of at most
	 * MAXIMUM_TRANSACTION_SIZE bytes.
	 */
	private class FileSystemImpl extends FileSystemManager {
		public FileSystemImpl(IPlatformCustomization platformCustomization) {
			super(platformCustomization);
		}

		@Override
		public boolean isSymbolicLink(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.isSymbolicLink(path);
		}

		@Override
		public boolean fileExists(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.fileExists(path);
		}

		@Override
		public boolean canRead(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.canRead(path);
		}

		@Override
		public boolean canWrite(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.canWrite(path);
		}

		@Override
		public boolean removeFile(String path) throws Exception {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			// May throw, and the library caller receives the exception as-is.
			return FileUtils.removeFile(path);
		}

		@Override
		public long getFileSize(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.getFileSize(path);
		}

		@Override
		public void addDataToFile(String path, byte[] data, int offset, boolean isLast, boolean truncate) throws Exception {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			if (data == null)
				throw new NullPointerException("Data cannot be null");
			if (offset < 0)
				throw new IllegalArgumentException("Offset cannot be negative");
			// Empty data returns before any file checks, so a missing file goes unreported in that
			// case. An empty last block still ends a write in progress.
			if (data.length == 0) {
				if (isLast && !FileUtils.addDataToFile(path, data, offset, isLast, truncate))
					throw new IOException("Cannot write file " + path);
				return;
			}
				
			// Check the files.
			if (!FileUtils.fileExists(path))
				throw new IOException("Cannot find file " + path);
			if (!FileUtils.canRead(path))
				throw new IOException("Cannot read file " + path);
			if (!FileUtils.canWrite(path))
				throw new IOException("Cannot write file " + path);
			
			File dir = new File(path);
			
			if (!FileUtils.canWrite(dir.getParent()))
				throw new IOException("Cannot create file " + dir.getName() + " at " + dir.getParent());

			// Example: 614400 bytes at offset 0 are written as 262144 bytes at 0, 262144 at
			// 262144, and 90112 at 524288, with isLast set only on the third write.
			if (data.length > MAXIMUM_TRANSACTION_SIZE) {
				// Size to transfer.
				int remained = data.length;
				int transferred = 0;
				while (remained > 0) {
					int toTransfer = Math.min(remained, MAXIMUM_TRANSACTION_SIZE);
					byte[] buffer = new byte[toTransfer];
					// Bytes already written equal the total minus what remains, and that count is
					// both the source index and the added file offset.
					transferred = data.length - remained;
					System.arraycopy(data, transferred, buffer, 0, buffer.length);
					remained -= toTransfer;
					// Only the final block carries isLast, while every block carries truncate. The
					// first block that FileUtils rejects ends the loop with an IOException.
					if (!FileUtils.addDataToFile(path, buffer, offset + transferred, isLast && remained == 0, truncate))
						throw new IOException("Cannot write file " + path);
				}
			} else {
				// Exactly 262144 bytes or fewer go out in one call, carrying isLast and truncate
				// unchanged.
				if (!FileUtils.addDataToFile(path, data, offset, isLast, truncate))
					throw new IOException("Cannot write file " + path);
			}
		}

		@Override
		public boolean createFile(String path) throws Exception {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			// Returns the FileUtils result rather than throwing when the file is not created.
			return FileUtils.createFile(path);
		}
		
		@Override
		public byte[] getByteArrayFromFile(String path) throws Exception {
			// Reads the whole file into memory; both the existence check and the read check raise
			// IOException.
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			
			// Check the file.
			if (!FileUtils.fileExists(path))
				throw new IOException("Cannot find file " + path);
			if (!FileUtils.canRead(path))
				throw new IOException("Cannot read file " + path);
			
			// Uses this adapter's getFileSize, which delegates to FileUtils.
			long fileSize = getFileSize(path);

			if (fileSize <= MAXIMUM_TRANSACTION_SIZE) {
				// Files of 262144 bytes or fewer are read in a single call.
				return FileUtils.getByteArrayFromFile(path);
			} else {

				// Example: a 700000-byte file is read as 262144 bytes at 0, 262144 at 262144, and
				// 175712 at 524288. The last flag is true only on the third read, where the
				// remaining count is at most one block.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int readBytes = 0;
				long remained = fileSize;
				while (remained > 0) {
					int toTransfer = (int) Math.min(remained, MAXIMUM_TRANSACTION_SIZE);
					byte[] buffer = new byte[toTransfer];
					int offset = (int) (fileSize - remained);
					readBytes = FileUtils.readFileChunk(path, buffer, offset, buffer.length, remained <= MAXIMUM_TRANSACTION_SIZE);
					// A failed block discards what was gathered and returns null, not partial
					// data.
					if (readBytes == -1) {
						bos.reset();
						return null;
					}
					bos.write(buffer, 0, readBytes);
					// Progress is counted by the bytes actually read, so a short read is followed
					// by another read from the new offset.
					remained -= readBytes;
				}
		
				return bos.toByteArray();
			}
		}

		@Override
		public int readFileChunk(String path, byte[] buffer, int offset, int chunkLength, boolean last) throws Exception {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			if (buffer == null)
				throw new NullPointerException("Data cannot be null");
			if (chunkLength < 0)
				throw new IllegalArgumentException("Length cannot be negative");
			if (offset < 0)
				throw new IllegalArgumentException("Offset cannot be negative");
			
			// Check the file.
			if (!FileUtils.fileExists(path))
				throw new IOException("Cannot find file " + path);
			if (!FileUtils.canRead(path))
				throw new IOException("Cannot read file " + path);
			
			// If the required size to read is not greater than the max allowed, read the file.
			if (chunkLength <= MAXIMUM_TRANSACTION_SIZE) {
				// For 262144 bytes or fewer, the FileUtils result, including -1, is returned
				// unchanged.
				return FileUtils.readFileChunk(path, buffer, offset, chunkLength, last);
			} else {
			
				// Read file by chunks.
				int totalReadBytes = 0;
				long remained = chunkLength;
				while (remained > 0) {
					int toTransfer = (int) Math.min(remained, MAXIMUM_TRANSACTION_SIZE);
					byte[] buf = new byte[toTransfer];
					// off is both the index into buffer and the amount added to the file offset,
					// so blocks land next to each other. Only the block that finishes the request
					// carries last, and only when the caller passed last.
					int off = (int) (chunkLength - remained);
					int readBytes = FileUtils.readFileChunk(path, buf, offset + off, buf.length, last && remained <= MAXIMUM_TRANSACTION_SIZE);
					
					// If the read failed, return -1.
					if (readBytes == -1)
						return -1;
					
					totalReadBytes += readBytes;
					
					// Copy contents.
					System.arraycopy(buf, 0, buffer, off, readBytes);
					
					remained -= readBytes;
					
					// A short block means the file ended, so the loop stops early. Example: asking
					// 300000 bytes when 100000 remain gives one read of 100000, and the method
					// returns 100000.
					if (readBytes < buf.length)
						break;
				}
				
				return totalReadBytes;
			}
		}

		@Override
		public String[] listFiles(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			// The listing, name, directory and time methods below apply the same null check and
			// pass the FileUtils result through unchanged.
			return FileUtils.listFiles(path);
		}

		@Override
		public boolean isDirectory(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.isDirectory(path);
		}

		@Override
		public long getLastModified(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.getLastModified(path);
		}

		@Override
		public String getName(String path) {
			if (path == null)
				throw new NullPointerException("Path cannot be null");
			return FileUtils.getName(path);
		}

		@Override
		public boolean enoughStorageSizeAvailable(String path, int length) {
			// A negative length raises IllegalArgumentException before FileUtils is asked about
			// free space.
			if (path == null)
				throw new NullPointerException("Dir cannot be null");
			if (length < 0)
				throw new IllegalArgumentException("Filesize cannot be negative");
			return FileUtils.enoughStorageSizeAvailable(path, length);
		}
	}
}
