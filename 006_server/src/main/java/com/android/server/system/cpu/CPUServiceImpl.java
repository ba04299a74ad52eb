/*
 * Exposes the CPU core files and the temperature files of the first thermal zone through a binder
 * service. It also pushes periodic temperature updates to registered listeners from one background
 * thread. Each binder call checks the caller's permission, reads or writes a sysfs file and
 * returns either the value or an exception message in a Bundle under the ID_* keys. Registrations
 * live in the receivers map, keyed by each listener's binder and guarded by receiversLock;
 * registering and removing notify threadLock so the polling loop in run recomputes its wait.
 * Unacknowledged deliveries are counted per receiver and globally, and the global count holds a
 * partial wake lock while it is non-zero.
 */
package com.android.server.system.cpu;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.server.HardwareUtils;
import com.android.server.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves both as the binder stub and as the Runnable of the polling thread, so binder
 * threads and that thread share every field below.
 */
public class CPUServiceImpl extends ICPUService.Stub implements Runnable {

	// ================================================================================================
	//
	// VARUABLES
	//
	// ================================================================================================

	//-------------------------------------------------------------------------------------------------
	// Types
	//-------------------------------------------------------------------------------------------------

	// Logging
	public static final boolean D = false;

	private static final String TAG = "CPUService";

	//-------------------------------------------------------------------------------------------------
	// Statics
	//-------------------------------------------------------------------------------------------------

	/** Bundle ID to retrieve the value of the cores. */
	public static final String ID_READ_VALUE = "value";

	/** Bundle ID to retrieve the value of the current temperature. */
	public static final String ID_TEMPERATURE = "temp";

	/** Bundle ID to retrieve an IOException error. */
	public static final String ID_EXCEPTION_IO = "io_ex";

	/** Bundle ID to retrieve a FileNotFoundException error. */
	public static final String ID_EXCEPTION_FILE = "file_ex";

	//-------------------------------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------------------------------

	private static final String CORES_LOCATION = "/sys/devices/system/cpu";
	/**
	 * The pattern has to match the whole entry name, so names like cpu0 or cpu123 count but
	 * cpufreq or cpuidle do not.
	 */
	private static final String CORE_PATTERN = "cpu([0-9]{1,3})";
	private static final String CPU_TEMPERATURE_LOCATION = "/sys/class/thermal/thermal_zone0";
	private static final String CPU_TEMPERATURE_FILE = "temp";
	private static final String CPU_HOT_TEMPERATURE_FILE = "trip_point_0_temp";
	private static final String CPU_CRITICAL_TEMPERATURE_FILE = "trip_point_1_temp";
	/**
	 * This sentinel marks both a failed read and a receiver that has never been notified. It is
	 * compared with ==, so only this exact value has that meaning.
	 */
	private static float NO_TEMPERATURE = -999f;

	private static final String WAKELOCK_KEY = "CPUService";
	private static final String THREAD_NAME = "CPUService";

	private static final String ERROR_FILE_NOT_FOUND = "File '%s' does not exist.";
	private static final String ERROR_READING_TEMP_FILE = "Error reading temperature file '%s'.";

	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";
	private static final String CPU_PERMISSION = "com.digi.android.permission.CPU";
	private static final String CPU_TEMP_PERMISSION = "com.digi.android.permission.CPU_TEMPERATURE";

	//-------------------------------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------------------------------

	private int pendingBroadcasts;
	/**
	 * The wake lock is created in init on the polling thread, and its monitor also guards
	 * pendingBroadcasts.
	 */
	private PowerManager.WakeLock wakeLock;

	private final Object receiversLock = new Object();
	private final Object threadLock = new Object();

	/**
	 * Keys are listener binders, so registering the same listener again reuses its Receiver
	 * instead of adding a second one.
	 */
	private final HashMap<Object, Receiver> receivers = new HashMap<Object, Receiver>();

	private final Context context;

	public CPUServiceImpl(Context context) {
		this.context = context;
		// Starts the polling thread as soon as the service object exists.
		systemReady();
	}


	// ================================================================================================
	//
	// PUBLIC METHODS
	//
	// ================================================================================================

	//-------------------------------------------------------------------------------------------------
	// Overrides ICPUService.Stub
	//-------------------------------------------------------------------------------------------------

	@Override
	public int getNumberOfCores() {
		checkCallingPermission(CPU_PERMISSION);

		// Counts the directory entries that match CORE_PATTERN; for example cpu0, cpu1, cpufreq
		// and cpuidle give 2. A missing directory gives 0.
		int numberOfCores = 0;
		File cpusFolder = new File(HardwareUtils.path(CORES_LOCATION));

		if(!cpusFolder.exists()) {
			return 0;
		}
		else {
			for (String cpuFile : cpusFolder.list()) {
				Matcher m = Pattern.compile(CORE_PATTERN).matcher(cpuFile);
				if (m.matches()) {
					numberOfCores++;
				}
			}
		}
		return numberOfCores;
	}

	@Override
	public Bundle readFile(String filePath) {
		checkCallingPermission(CPU_PERMISSION);

		Bundle b = new Bundle();
		// Only canonical paths inside the cores directory are accepted; anything else gets the
		// same "does not exist" message, which quotes the path as the caller gave it.
		File file = resolveCoreFile(filePath);
		if (file == null || !file.isFile()) {
			b.putString(ID_EXCEPTION_FILE, String.format(ERROR_FILE_NOT_FOUND, filePath));
			return b;
		}
		try {
			String value = FileUtils.readFile(file);
			// Sysfs values usually end with a newline, which trim removes.
			b.putString(ID_READ_VALUE, value.trim());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle writeFile(String filePath, String value) {
		checkCallingPermission(CPU_PERMISSION);

		Bundle b = new Bundle();
		File file = resolveCoreFile(filePath);
		if (file == null || !file.isFile()) {
			b.putString(ID_EXCEPTION_FILE, String.format(ERROR_FILE_NOT_FOUND, filePath));
			return b;
		}

		try {
			// On success the returned Bundle is empty, so callers detect success by the absence of
			// both exception keys.
			FileUtils.writeFile(file, value);
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public void requestTemperatureUpdates(ICPUTemperatureListener listener,
			long minTime, boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		if (listener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}

		synchronized (receiversLock) {
			// Creates the receiver or, if the listener is already registered, replaces its
			// interval with minTime.
			getReceiver(listener, minTime);
		}

		synchronized (threadLock) {
			// Wakes the polling thread so a new receiver gets its first reading at once, since its
			// mLastTemp still holds the sentinel.
			threadLock.notify();
		}
	}

	@Override
	public void removeUpdates(ICPUTemperatureListener listener,
			boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		if (listener == null) {
			throw new IllegalArgumentException("Listener cannot be null");
		}

		// Clears the calling identity so that unlinking and the wake lock release run with the
		// service's own identity.
		long identity = Binder.clearCallingIdentity();
		try {
			Receiver receiver = null;
			synchronized(receiversLock) {
				// Passing -1 keeps an existing receiver's interval unchanged.
				receiver = getReceiver(listener, -1);
			}
			removeUpdatesLocked(receiver);

		} finally {
			Binder.restoreCallingIdentity(identity);
		}
	}

	@Override
	public Bundle getCurrentTemperature(boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		Bundle b = new Bundle();
		try {
			// A value that cannot be parsed comes back as the -999 sentinel under ID_TEMPERATURE,
			// not as an exception entry.
			b.putFloat(ID_TEMPERATURE, readTemperature(CPU_TEMPERATURE_FILE));
		} catch (FileNotFoundException e) {
			b.putString(ID_EXCEPTION_FILE, e.getMessage());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle getHotTemperature(boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		Bundle b = new Bundle();
		try {
			b.putFloat(ID_TEMPERATURE, readTemperature(CPU_HOT_TEMPERATURE_FILE));
		} catch (FileNotFoundException e) {
			b.putString(ID_EXCEPTION_FILE, e.getMessage());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle setHotTemperature(float temp, boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		Bundle b = new Bundle();
		try {
			// The value is written and then read back, so the Bundle holds what the file reports
			// after the write rather than the requested value.
			writeTemperature(CPU_HOT_TEMPERATURE_FILE, temp);
			b.putFloat(ID_TEMPERATURE, readTemperature(CPU_HOT_TEMPERATURE_FILE));
		} catch (FileNotFoundException e) {
			b.putString(ID_EXCEPTION_FILE, e.getMessage());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle getCriticalTemperature(boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		Bundle b = new Bundle();
		try {
			b.putFloat(ID_TEMPERATURE, readTemperature(CPU_CRITICAL_TEMPERATURE_FILE));
		} catch (FileNotFoundException e) {
			b.putString(ID_EXCEPTION_FILE, e.getMessage());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public Bundle setCriticalTemperature(float temp, boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);

		Bundle b = new Bundle();
		try {
			writeTemperature(CPU_CRITICAL_TEMPERATURE_FILE, temp);
			b.putFloat(ID_TEMPERATURE, readTemperature(CPU_CRITICAL_TEMPERATURE_FILE));
		} catch (FileNotFoundException e) {
			b.putString(ID_EXCEPTION_FILE, e.getMessage());
		} catch (IOException e) {
			b.putString(ID_EXCEPTION_IO, e.getMessage());
		}
		return b;
	}

	@Override
	public void temperatureCallbackFinished(ICPUTemperatureListener listener,
			boolean useDeprecatedPermission) {
		checkTemperaturePermission(useDeprecatedPermission);
		IBinder binder = listener.asBinder();
		Receiver receiver;
		synchronized (receiversLock) {
			// Listeners are looked up by their binder, the same key used at registration; an
			// unknown listener is ignored.
			receiver = receivers.get(binder);
		}
		if (receiver != null) {
			synchronized (receiver) {
				long identity = Binder.clearCallingIdentity();
				// Acknowledges one delivery. When this receiver's count reaches zero it gives back
				// its share of the global count, and the wake lock is released once that count is
				// zero too.
				receiver.decrementPendingBroadcastsLocked();
				Binder.restoreCallingIdentity(identity);
			}
		}
	}

	//-------------------------------------------------------------------------------------------------
	// Overrides Runnable
	//-------------------------------------------------------------------------------------------------

	/**
	 * See {@link Runnable#run()}.
	 */
	@Override
	public void run() {
		// Priority 10 is the Android background thread priority.
		android.os.Process.setThreadPriority(10);

		// init must run before the first handleTemperatureRead, because the broadcast counters
		// lock on the wake lock it creates.
		init();

		float temp;
		while (true) {
			// Resetting each pass means a failed read leaves the sentinel in temp, and
			// shouldUpdateReceiver then skips every delivery for that pass.
			temp = NO_TEMPERATURE;
			try {
				temp = readTemperature(CPU_TEMPERATURE_FILE);
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// A null result means no receiver needs scheduling, so the loop waits until a
			// registration or removal notifies threadLock.
			Long sleepTime = handleTemperatureRead(temp);
			try {
				synchronized (threadLock) {
					if (sleepTime == null) {
						threadLock.wait();
					} else {
						// The wait time is always positive here, since every path in
						// handleTemperatureRead yields at least 100 ms or the 10 s fallback;
						// wait(0) would wait with no timeout.
						threadLock.wait(sleepTime);
					}
				}
			} catch (InterruptedException e) {
				// Do nothing.
			}
		}
	}

	public void systemReady() {
		Thread thread = new Thread(null, this, THREAD_NAME);
		thread.start();
	}


	// ================================================================================================
	//
	// PRIVATE METHODS
	//
	// ================================================================================================

	/**
	 * Resolves the given path and returns it only if it lies inside the cores location.
	 *
	 * @param filePath Path of the file.
	 * @return The canonical file, or {@code null} if it is outside the cores location.
	 */
	private static File resolveCoreFile(String filePath) {
		try {
			// Appending the separator stops sibling paths such as /sys/devices/system/cpufoo from
			// passing the prefix test.
			String base = new File(HardwareUtils.path(CORES_LOCATION)).getCanonicalPath() + File.separator;
			File file = new File(HardwareUtils.path(filePath)).getCanonicalFile();
			// Canonicalization resolves ".." and symbolic links first, so a path like cpu/../../x
			// ends up outside the base and gives null.
			return file.getPath().startsWith(base) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	private void init() {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while deliveries are outstanding, even with
		// the screen off.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
	}

	/**
	 * Check whether the caller has sufficient permission to access the temperature info.
	 * 
	 * @param useDeprecatedPermission {@code true} to use deprecated permission 
	 * 					(com.digi.android.permission.CPU_TEMPERATURE), {@code false} to use 
	 * 					the new permission com.digi.android.permission.CPU.
	 */
	private void checkTemperaturePermission(boolean useDeprecatedPermission) {
		if(useDeprecatedPermission)
			checkCallingPermission(CPU_TEMP_PERMISSION);
		else
			checkCallingPermission(CPU_PERMISSION);
	}

	/**
	 * Synchronized on the service object, so reads and writes of the temperature files from binder
	 * threads and the polling thread never overlap.
	 */
	private synchronized float readTemperature(String temperatureFileName)
			throws IOException {
		File temperatureFile = new File(HardwareUtils.path(CPU_TEMPERATURE_LOCATION), temperatureFileName);
		String value = FileUtils.readFile(temperatureFile);
		// The value is in millidegree Celsius, so convert it to degrees rounded to one decimal place
		float temperature;
		try {
			// Example: a file value of 45678 millidegrees becomes 45.678, which rounds to 45.7.
			temperature = roundFloat(Float.valueOf(value) / 1000f );
		}
		catch (NumberFormatException e) {
			temperature = NO_TEMPERATURE;
			Log.e(TAG, String.format(ERROR_READING_TEMP_FILE, 
					temperatureFile.getAbsolutePath()) + ": " + e.getMessage());
		}
		return temperature;
	}

	private synchronized void writeTemperature(String temperatureFileName, float temp)
			throws IOException {
		File temperatureFile = new File(HardwareUtils.path(CPU_TEMPERATURE_LOCATION), temperatureFileName);
		// Converts degrees back to millidegrees; the cast truncates toward zero, so 85.5 writes
		// 85500 and 85.0009 writes 85000.
		FileUtils.writeFile(temperatureFile, String.valueOf((int)(temp * 1000)));
	}

	private float roundFloat (float d) {
		// Use a fixed locale so the formatted value can be parsed back by Float.valueOf
		DecimalFormat format = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
		return Float.valueOf(format.format(d)).floatValue();
	}

	private void removeUpdatesLocked(Receiver receiver) {
		synchronized (receiversLock) {
			// Only a receiver still in the map is unlinked and has its pending count dropped, so
			// removing it a second time leaves the counters alone.
			if (receivers.remove(receiver.mKey) != null) {
				receiver.getListener().asBinder().unlinkToDeath(receiver, 0);
				synchronized (receiver) {
					// However many deliveries are unacknowledged, the receiver holds only one unit
					// of the global count, so one decrement gives back its whole share.
					if (receiver.mPendingBroadcasts > 0) {
						decrementPendingBroadcasts();
						receiver.mPendingBroadcasts = 0;
					}
				}
			}
		}

		synchronized (threadLock) {
			// Lets the polling thread recompute its wait without the removed receiver.
			threadLock.notify();
		}
	}

	/**
	 * The caller must hold receiversLock. Returns null when linkToDeath fails, and in that case
	 * the new entry is removed again.
	 */
	private Receiver getReceiver(ICPUTemperatureListener listener, long timeInterval) {
		IBinder binder = listener.asBinder();
		Receiver receiver = receivers.get(binder);
		if (receiver == null) {
			receiver = new Receiver(listener, timeInterval);
			receivers.put(binder, receiver);
			try {
				receiver.getListener().asBinder().linkToDeath(receiver, 0);
			} catch (RemoteException e) {
				Log.e(TAG, "linkToDeath failed:", e);
				receivers.remove(binder);
				return null;
			}
		} else if (timeInterval != -1) {
			receiver.mInterval = timeInterval;
		}

		return receiver;
	}

	private void incrementPendingBroadcasts() {
		synchronized (wakeLock) {
			// Global count of receivers with unacknowledged deliveries; the wake lock is acquired
			// on the change from 0 to 1.
			if (pendingBroadcasts++ == 0) {
				try {
					wakeLock.acquire();
				} catch (Exception e) {
					Log.e(TAG, "exception in acquireWakeLock()", e);
				}
			}
		}
	}

	private void decrementPendingBroadcasts() {
		synchronized (wakeLock) {
			// The wake lock is released on the change from 1 to 0; the isHeld check avoids
			// releasing a lock that is not held.
			if (--pendingBroadcasts == 0) {
				try {
					// Release wake lock
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}
				} catch (Exception e) {
					Log.e(TAG, "exception in releaseWakeLock()", e);
				}
			}
		}
	}

	/**
	 * Notifies receivers that are due and returns how many milliseconds to wait before the next
	 * poll, or null when there is nothing to schedule.
	 */
	private Long handleTemperatureRead(float temp) {
		ArrayList<Receiver> deadReceivers;
		final long now = SystemClock.elapsedRealtime();

		// No receivers registered, nothing to notify.
		if (receivers.size() == 0) {
			return null;
		}

		Long sleepTime = null;
		deadReceivers = null;
		synchronized (receiversLock) {
			for (Receiver receiver : receivers.values()) {
				// Check if it is time to handle this receiver.
				boolean deadReceiver = false;
				// Receivers that are not due still add to the wait calculation in the else branch.
				if (shouldUpdateReceiver(receiver, now, temp)) {
					// No need to handle locked, already locked.
					if (!receiver.callTemperatureChangedLocked(temp)) {
						Log.w(TAG, "RemoteException calling onTemperatureChanged on " + receiver);
						deadReceiver = true;
					}
					receiver.mLastUpdateTime = now;
					receiver.mLastTemp = temp;
					if (!deadReceiver) {
						if (sleepTime == null) {
							// After a delivery the next check comes one interval plus 100 ms
							// later, with negative intervals treated as 0; for example an interval
							// of 2000 gives 2100.
							sleepTime = Math.max(receiver.mInterval, 0) + 100;
						} else {
							sleepTime = Math.min(sleepTime, Math.max(receiver.mInterval, 0) + 100);
						}
					}
				} else {
					// Example: with an interval of 5000 and 3000 ms since the last update, the
					// wait is 5000 - 3000 + 100 = 2100 ms.
					long elapsedTimeSinceLastUpdate = now - receiver.mLastUpdateTime;
					long timeUntilNextUpdate = (receiver.mInterval - elapsedTimeSinceLastUpdate) + 100;
					if (timeUntilNextUpdate <= 0) {
						// An overdue receiver, for example after failed reads, gives a
						// non-positive value, so the loop falls back to polling again in 10 s.
						timeUntilNextUpdate = 10 * 1000L;
					}
					if (sleepTime == null) {
						sleepTime = timeUntilNextUpdate;
					} else {
						sleepTime = Math.min(sleepTime, timeUntilNextUpdate);
					}
				}

				// Dead receivers are collected and removed only after the loop, because removing
				// from the map while iterating its values would throw
				// ConcurrentModificationException.
				if (deadReceiver) {
					if (deadReceivers == null) {
						deadReceivers = new ArrayList<Receiver>();
					}
					if (!deadReceivers.contains(receiver)) {
						deadReceivers.add(receiver);
					}
				}
			}

			// Handle any dead receivers.
			if (deadReceivers != null) {
				for (Receiver receiver : deadReceivers) {
					// removeUpdatesLocked takes receiversLock again, which works because Java
					// monitors are reentrant.
					removeUpdatesLocked(receiver);
				}
			}
		}

		return sleepTime;
	}

	private boolean shouldUpdateReceiver(Receiver receiver, long now, float temp) {
		// With no valid reading nothing is delivered to anyone.
		if (temp == NO_TEMPERATURE) {
			return false;
		}

		// A receiver that has never been notified is due at once, whatever its interval.
		if (receiver.mLastTemp == NO_TEMPERATURE)
			return true;

		final long interval = receiver.mInterval;
		final long delta = now - receiver.mLastUpdateTime;
		// Otherwise it is due once at least its interval has passed since its last update.
		return delta < interval ? false : true;
	}

	/**
	 * Check whether the caller has sufficient permission. 
	 * 
	 * @param permission Permission that has to be checked.
	 */
	private void checkCallingPermission(String permission) {
		if (permission == null)
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);

		int callerUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();

		// Calls from the service's own uid skip the permission check.
		if (callerUid == myUid)
			return;

		// Throws SecurityException when the binder caller lacks the permission.
		context.enforceCallingPermission(permission, null);
	}

	// ================================================================================================
	//
	// INNER CLASSES
	//
	// ================================================================================================

	//-------------------------------------------------------------------------------------------------
	// Receiver
	//-------------------------------------------------------------------------------------------------

	private final class Receiver implements IBinder.DeathRecipient {

		final ICPUTemperatureListener mListener;
		/**
		 * The listener's binder, used as the map key and as the basis of equals and hashCode.
		 */
		final Object mKey;
		/**
		 * Minimum milliseconds between updates; a later registration of the same listener replaces
		 * it.
		 */
		long mInterval;
		long mLastUpdateTime = 0;
		/**
		 * Holds the sentinel until the first delivery, which makes the receiver due on the next
		 * poll.
		 */
		float mLastTemp = NO_TEMPERATURE;
		/**
		 * Deliveries not yet acknowledged through temperatureCallbackFinished, guarded by this
		 * receiver's monitor.
		 */
		int mPendingBroadcasts;

		Receiver(ICPUTemperatureListener listener, long interval) {
			mListener = listener;
			mKey = listener.asBinder();
			mInterval = interval;
		}

		/**
		 * Two receivers are equal when they wrap the same listener binder.
		 */
		@Override
		public boolean equals(Object otherObj) {
			if (otherObj instanceof Receiver) {
				return mKey.equals(((Receiver)otherObj).mKey);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return mKey.hashCode();
		}

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder();
			s.append("Receiver[");
			s.append(Integer.toHexString(System.identityHashCode(this)));
			if (mListener != null) {
				s.append(" listener");
			}
			s.append("]");
			return s.toString();
		}

		public ICPUTemperatureListener getListener() {
			if (mListener != null) {
				return mListener;
			}
			throw new IllegalStateException("Request for non-existent listener");
		}

		/**
		 * Returns false only when the remote call throws. The pending count rises only after a
		 * call that succeeded, so a failed delivery holds no wake lock share.
		 */
		public boolean callTemperatureChangedLocked(float temp) {
			if (mListener != null) {
				try {
					synchronized(this) {
						mListener.onTemperatureUpdate(temp);
						incrementPendingBroadcastsLocked();
					}
				} catch (RemoteException e) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Runs when the listener's process dies. Removal already zeroes the pending count of a
		 * receiver still in the map, so the second block only acts if removal found nothing to do.
		 */
		public void binderDied() {
			synchronized(receiversLock) {
				removeUpdatesLocked(this);
			}
			synchronized (this) {
				if (mPendingBroadcasts > 0) {
					decrementPendingBroadcasts();
					mPendingBroadcasts = 0;
				}
			}
		}

		private void incrementPendingBroadcastsLocked() {
			// Only the change from 0 to 1 takes a share of the global count, so one receiver never
			// holds more than one unit.
			if (mPendingBroadcasts++ == 0) {
				incrementPendingBroadcasts();
			}
		}

		private void decrementPendingBroadcastsLocked() {
			// The change from 1 to 0 gives this receiver's single unit back to the global count.
			if (--mPendingBroadcasts == 0) {
				decrementPendingBroadcasts();
			}
		}
	}
}
