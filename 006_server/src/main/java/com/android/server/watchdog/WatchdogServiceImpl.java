package com.android.server.watchdog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * System Watchdog service.
 * <p>
 * This service ensures the watchdog of the underlying system. A watchdog is
 * basically an electronic hardware failsafe device that facilitates a platform
 * restart if the current status of the software does not seem to be full
 * functional. Hence, watchdog is not able to detect any software failed
 * behavior unless it stops working at all.
 * <p>
 * If watchdog is not ensured, it is restarted, causing the hardware device to
 * restart.
 */
public final class WatchdogServiceImpl extends IWatchdogService.Stub {

	final static String WATCHDOG_PERMISSION = "com.digi.android.permission.WATCHDOG";

	private static final String TAG = "WatchdogService";
	private static final boolean D = false;

	// Default watchdog timeout in seconds
	private static final int DEFAULT_SYSTEM_WATCHDOG_TIMEOUT = 30;

	// Refresh period of the default watchdog in milliseconds
	private static final int DEFAULT_SYSTEM_WATCHDOG_REFRESH = 10 * 1000;

	private static final int ACTION_SEND_PENDING_INTENT = 1;

	public static final long MINIMUM_WATCHDOG_TIMEOUT = 500; // milliseconds

	private AtomicBoolean defaultWatchdogRunning = new AtomicBoolean(false);
	private Thread defaultSystemWatchdogThread;
	private final Object systemThreadLock = new Object();

	// Hardware watchdog
	private boolean hardwareWatchdogRunning = false;
	private long native_initializeWatchdog(long timeout) { return WatchdogNative.initializeWatchdog(timeout); }
	private boolean native_kickWatchdog() { return WatchdogNative.kickWatchdog(); }
	private long native_getWatchdogTimeout() { return WatchdogNative.getWatchdogTimeout(); }
	private long native_setWatchdogTimeout(long timeout) { return WatchdogNative.setWatchdogTimeout(timeout); }

	private Context context;

	// Worker thread
	private RestartAppHandler restartAppHandler;

	/**
	 * Watchdog Service default constructor.
	 *
	 * @param context
	 * 					Application context.
	 */
	public WatchdogServiceImpl(Context context) {
		this.context = context;

		Log.i(TAG, "Starting Watchdog service");

		// Try to start system watchdog (software)
		startDefaultSystemWatchdog();
		initWorkerThread();
	}

	/**
	 * Starts a default software system watchdog.
	 * <p>
	 * This watchdog is initialized when the <code>WatchdogServiceImpl</code>
	 * is created on the system process and it is kicked every 10 seconds,
	 * with the purpose of keeping the services and processes running on the
	 * framework stable.
	 * </p>
	 * <p>
	 * This initial system watchdog will be <b>only stopped</b> when the hardware watchdog
	 * is initialized.
	 * </p>
	 *
	 * @see #initSystemWatchdog(long)
	 */
	private void startDefaultSystemWatchdog() {
		// This thread initializes the watchdog with a 30 s timeout and kicks it every 10 s, so two
		// kicks can be missed before expiry. It stops only when initSystemWatchdog succeeds.
		defaultSystemWatchdogThread = new Thread() {

			public void run() {
				defaultWatchdogRunning.set(true);
				native_initializeWatchdog(DEFAULT_SYSTEM_WATCHDOG_TIMEOUT);

				while (defaultWatchdogRunning.get()) {
					native_kickWatchdog();
					synchronized (systemThreadLock) {
						try {
							systemThreadLock.wait(DEFAULT_SYSTEM_WATCHDOG_REFRESH);
						} catch (InterruptedException e) {
							// Ignore the InterruptedException
						}
					}
				}
			}
		};
		defaultSystemWatchdogThread.start();
	}

	/**
	 * Initializes and starts the system hardware watchdog with the given timeout.
	 *
	 * @param timeout
	 * 					Hardware watchdog timeout in milliseconds.
	 * @return the timeout set in milliseconds, {@code 0} if timeout has not been set.
	 */
	@Override
	public long initSystemWatchdog(long timeout) {
		context.enforceCallingPermission(WATCHDOG_PERMISSION, null);

		// Set timeout to hardware device.
		long timeoutToSet = timeout/1000; // milliseconds to seconds
		// Integer division truncates: 2999 ms becomes 2 s. Anything below 1000 ms, for example
		// 500, becomes 0 and is raised to 1 s.
		if (timeoutToSet < 1)
			timeoutToSet = 1; // watchdog min timeout is 1 sec

		long realTimeout = native_setWatchdogTimeout(timeoutToSet);

		// A result of 0 means the timeout was not set. The software kicking then continues, and 0
		// is returned.
		if (realTimeout != 0) {
			// The hardware watchdog accepted the timeout.
			Log.i(TAG, "Initialized hardware watchdog with a timeout of " + (realTimeout*1000) + " milliseconds.");
			hardwareWatchdogRunning = true;

			// Stop the software watchdog if the hardware activation was correct
			defaultWatchdogRunning.set(false);
			// notifyAll ends the current 10 s wait so the loop sees the cleared flag at once. The
			// join is bounded to one refresh period.
			synchronized (systemThreadLock) {
				systemThreadLock.notifyAll();
			}
			try {
				defaultSystemWatchdogThread.join(DEFAULT_SYSTEM_WATCHDOG_REFRESH);
			} catch (InterruptedException e) {
				//ignore
			}
			// The watchdog is kicked right away so its count restarts under the new timeout.
			native_kickWatchdog();
		}

		// This is the accepted timeout, not the requested one. For example, a device result of 2
		// returns 2000.
		return (realTimeout*1000); // seconds to milliseconds
	}

	/**
	 * Returns the real hardware timeout.
	 *
	 * @return the real hardware timeout in milliseconds.
	 */
	@Override
	public long getSystemWatchdogTimeout() {
		context.enforceCallingPermission(WATCHDOG_PERMISSION, null);

		return (native_getWatchdogTimeout()*1000); // seconds to milliseconds
	}

	/**
	 * Returns whether the hardware watchdog has been initialized.
	 *
	 * @return	{@code true} if the hardware watchdog is running, otherwise {@code false}.
	 */
	@Override
	public boolean isSystemWatchdogRunning() {
		context.enforceCallingPermission(WATCHDOG_PERMISSION, null);

		return hardwareWatchdogRunning;
	}

	/**
	 * Kicks the system watchdog.
	 * In case the hardware watchdog is currently
	 * running, it refreshes it from user-space.
	 */
	@Override
	public void refreshSystemWatchdog() {
		context.enforceCallingPermission(WATCHDOG_PERMISSION, null);
		native_kickWatchdog();
	}

	/**
	 * Initializes the worker thread.
	 */
	private void initWorkerThread() {
		Thread workerThread = new Thread() {

			public void run() {
				// Set worker thread priority.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				Looper.prepare();
				// Created on this worker thread, so it runs on this Looper and pending intents are
				// sent off the Binder threads.
				restartAppHandler = new RestartAppHandler();
				Looper.loop();
			}
		};
		workerThread.start();
	}

	/**
	 * Restarts a registered process.
	 *
	 * <p>
	 * <b>Note:</b> This method will not restart the application.
	 * It will just send the pending intent to the application
	 * specified by the {@code packageName} argument.
	 * </p>
	 *
	 * @param packageName
	 * 				Name of the application package to restart.
	 * @param pendingIntent
	 * 				Pending intent to send to the application.
	 */
	@Override
	public void restartApplication(String packageName, PendingIntent pendingIntent) {
		context.enforceCallingPermission(WATCHDOG_PERMISSION, null);
		Log.i(TAG, "Sending pending intent for application " + packageName + "...");
		Message message = Message.obtain(restartAppHandler, ACTION_SEND_PENDING_INTENT, pendingIntent);
		// The 3000 ms delay gives the caller time to kill the old process before the intent starts
		// a new one.
		restartAppHandler.sendMessageDelayed(message, 3000);
	}

	/**
	 * Hidden private inner class to send a {@code PendingIntent} delayed
	 * to the registered applications whose timeout expired and were killed.
	 *
	 * @see PendingIntent
	 */
	private class RestartAppHandler extends Handler {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ACTION_SEND_PENDING_INTENT:
				PendingIntent pendingIntent = (PendingIntent) msg.obj;
				Intent intent = new Intent();
				try {
					// The fill-in Intent is empty, so the pending intent is sent without extras.
					pendingIntent.send(context, 0, intent);
				} catch (PendingIntent.CanceledException e) {
					Log.e(TAG, "Error sending pending intent.");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}
}
