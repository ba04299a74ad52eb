package com.android.server.watchdog;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Not a Binder service. Each registered Context gets a deadline. A background thread finds expired
 * ones, removes them, and posts a shutdown to watchdogHandler. The shutdown asks IWatchdogService
 * to send the restart intent, then kills the process.
 */
public final class AppWatchdogServiceImpl {

	private static final String TAG = "AppWatchdogService";
	private static final boolean D = false;

	private final static String THREAD_NAME = "AppWatchdogService";
	private static final String SERVICE_NAME = IWatchdogService.class.getName();

	private static final int ACTION_SHUT_DOWN_APPLICATION = 0;
	private static final String ERROR_REMOTE_EXCEPTION = "RemoteException in %s";

	/**
	 * Guards the applications map and the mutable ApplicationHandler fields. threadLock is used
	 * only to wake the watchdog thread.
	 */
	private final Object applicationsLock = new Object();

	private final HashMap<Context, ApplicationHandler> applications;

	private WatchdogActionHandler watchdogHandler;
	private AppWatchdogThread wdThread;
	private IWatchdogService service;

	private final Object threadLock = new Object();

	public AppWatchdogServiceImpl() {
		applications = new HashMap<Context, ApplicationHandler>();

		Log.i(TAG, "Starting Application Watchdog service");

		// Start the watchdog thread
		wdThread = new AppWatchdogThread(THREAD_NAME);
		wdThread.start();

		// Handler() binds to the constructing thread's Looper, so this constructor must run on a
		// thread that has one.
		watchdogHandler = new WatchdogActionHandler();

		// Find service by name
		service = IWatchdogService.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
		if (service == null)
			throw new IllegalStateException("Failed to find IWatchdogService by name [" + SERVICE_NAME + "]");
	}

	/**
	 * Registers the application that uses this instance
	 * of the Watchdog with an expiration time.
	 *
	 * @param context
	 * 					Context for the application
	 * 					that wants to register.
	 * @param timeout
	 * 					Application watchdog	expiration time.
	 * 					If that time elapses (c.f. {@code SystemClock.elapsedRealtime})
	 * 					and no update was distributed in the meantime,
	 * 					application watchdog service will restart
	 * 					the application.
	 * @param pendingIntent
	 * 					Pending intent used to restart this application
	 * 					after it has been killed.
	 * @throws SecurityException
	 * 					If no client with this package name is calling.
	 */
	public void registerApplication(Context context, long timeout, PendingIntent pendingIntent)  {

		// Check for required permission and package name.
		context.enforceCallingOrSelfPermission(WatchdogServiceImpl.WATCHDOG_PERMISSION, null);
		checkPackageName(context);

		// Register application with the given timeout.
		registerApplicationLocked(context, timeout, pendingIntent);
	}

	/**
	 * Returns the application watchdog timeout in milliseconds.
	 *
	 * @param context
	 * 				Context for the application to get the
	 * 				watchdog timeout from.
	 * @return the application watchdog timeout in milliseconds or {@code -1}
	 * 				if the package specified in the context does not have
	 * 				an active watchdog for the application.
	 * @throws SecurityException
	 * 					If no client with this package name is calling.
	 */
	public long getApplicationWatchdogTimeout(Context context) {
		// Check for required permission and package name.
		context.enforceCallingOrSelfPermission(WatchdogServiceImpl.WATCHDOG_PERMISSION, null);
		checkPackageName(context);

		return getApplicationWatchdogTimeoutLocked(context);
	}

	/**
	 * Returns {@code true} if application using this API has
	 * an active watchdog, {@code false} otherwise.
	 *
	 * @param context
	 * 				Context for the application to check for
	 * 				watchdog activity.
	 * @return {@code true} if the specified application has
	 * 				an active watchdog, otherwise {@code false}.
	 * @throws SecurityException
	 * 					If no client with this package name is calling.
	 */
	public boolean isApplicationWatchdogRunning(Context context) {
		// Check for required permission and package name.
		context.enforceCallingOrSelfPermission(WatchdogServiceImpl.WATCHDOG_PERMISSION, null);
		checkPackageName(context);

		return isApplicationWatchdogRunningLocked(context);
	}

	/**
	 * Unregisters the application that uses this instance of the watchdog.
	 *
	 * @param context
	 * 				Application context to unregister from
	 * 				the application watchdog.
	 * @throws SecurityException
	 * 					If no client with this package name is calling.
	 */
	public void unregisterApplication(Context context) {
		// Check for required permission and package name.
		context.enforceCallingOrSelfPermission(WatchdogServiceImpl.WATCHDOG_PERMISSION, null);
		checkPackageName(context);

		unregisterApplicationLocked(context);
	}

	/**
	 * Refreshes application watchdog.
	 * If application that uses this API is registered,
	 * this method will reset the watchdog timeout.
	 *
	 * <p>This method must be called periodically to prevent
	 * the application from dying.</p>
	 *
	 * @param context
	 * 				Context of the application to refresh
	 * 				application watchdog.
	 * @throws SecurityException
	 * 					If no client with this package name is calling.
	 */
	public void refreshApplicationWatchdog(Context context) {
		// Check for required permission and package name.
		context.enforceCallingOrSelfPermission(WatchdogServiceImpl.WATCHDOG_PERMISSION, null);
		checkPackageName(context);

		refreshApplicationWatchdogLocked(context);
	}

	/**
	 * Checks that the given context contains a valid package name
	 * which is associated with the calling client.
	 *
	 * @param context
	 * 				Context to check for a valid package name.
	 * @throws SecurityException
	 * 					If no client with this package name is calling or if given context is {@code null}.
	 */
	private void checkPackageName(Context context) {
		// The Context's package must be one of the packages owned by the calling uid. A null
		// Context, package or uid lookup throws SecurityException.
		if (context == null)
			throw new SecurityException("Invalid context");

		String packageName = context.getPackageName();
		if (packageName == null)
			throw new SecurityException("Invalid package name");

		int uid = Binder.getCallingUid();
		String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
		if (packageNames == null)
			throw new SecurityException("Invalid UID " + uid);

		for (String name:packageNames) {
			if (packageName.equals(name))
				return;
		}

		throw new SecurityException("Invalid package name: " + packageName);
	}

	/**
	 * (Re)registers application with the application watchdog service.
	 *
	 * <p>
	 * If the application is already registered, its timeout and
	 * pending intent are updated when a pending intent is given.
	 * </p>
	 *
	 * @param context
	 * 				Context of the application to register.
	 * @param timeout
	 * 				Application watchdog expiration time.
	 * 				If that time elapses (c.f. {@code SystemClock.elapsedRealtime})
	 * 				and no update was distributed in the meantime,
	 * 				application watchdog service will restart
	 * 				the application.
	 * @param pendingIntent
	 * 				Pending intent used to restart an application
	 * 				when it has been killed.
	 */
	private void registerApplicationLocked(Context context, long timeout, PendingIntent pendingIntent) {
		synchronized(applicationsLock) {
			getApplicationHandler(context, timeout, pendingIntent);
		}

		// The notify is sent after applicationsLock is released. It wakes the thread so it
		// recomputes its sleep. With no prior entries the thread waits indefinitely and would
		// never see the new one otherwise.
		synchronized(threadLock) {
			threadLock.notify();
		}
	}

	/**
	 * Returns the application watchdog timeout in milliseconds.
	 *
	 * <p>
	 * If the given application context is not registered,
	 * this method will return {@code -1}.
	 * </p>
	 *
	 * @param context
	 * 				Application context to get the watchdog timeout from.
	 * @return the application watchdog timeout in milliseconds if
	 * 				given context is registered in the application watchdog,
	 * 				otherwise {@code -1}.
	 */
	private long getApplicationWatchdogTimeoutLocked(Context context) {
		long timeout = -1l;

		synchronized (applicationsLock) {
			// Entries are keyed by the Context object, so refresh, query and unregister must pass
			// the same Context used to register.
			ApplicationHandler application = applications.get(context);
			if (application != null)
				timeout = application.mTimeout;
		}

		return timeout;
	}

	/**
	 * Checks if an application context is running on the application watchdog.
	 *
	 * @param context
	 * 				Application context for checking if it is running
	 * 				in the application watchdog service.
	 * @return {@code true} if given context is running in the application
	 * 				watchdog, otherwise {@code false}.
	 */
	private boolean isApplicationWatchdogRunningLocked(Context context) {
		boolean result = false;

		synchronized (applicationsLock) {
			ApplicationHandler application = applications.get(context);
			if (application != null)
				result = true;
		}

		return result;
	}

	/**
	 * Unregisters an application from the application watchdog service.
	 *
	 * @param context
	 * 				Context of the application to unregister from the
	 * 				watchdog.
	 */
	private void unregisterApplicationLocked(Context context) {
		synchronized (applicationsLock) {
			if (applications.remove(context) != null)
				Log.i(TAG, "Removed watchdog for application " + context.getPackageName());
		}

		synchronized (threadLock) {
			threadLock.notify();
		}
	}

	/**
	 * (Re)activates the timeout for the given application context running in the watchdog.
	 * If given context is not running in the watchdog, this method has no effect.
	 *
	 * @param context
	 * 				Context of the application to refresh application watchdog.
	 */
	private void refreshApplicationWatchdogLocked(Context context) {
		synchronized (applicationsLock) {
			ApplicationHandler application = applications.get(context);
			if (application != null) {
				// Application was already registered, refresh watchdog.
				application.mLastUpdateTime = SystemClock.elapsedRealtime();

				Log.d(TAG, "Refreshed watchdog for application " + context.getPackageName());
			}
		}
	}

	/**
	 * Returns the ApplicationHandler associated with the given context
	 * or creates a new ApplicationHandler from the given context.
	 *
	 * @param appContext
	 * 				Context of the application to get or create
	 * 				a new ApplicationHandler.
	 * @param timeout
	 * 				Application watchdog expiration	time.
	 * 				If that time elapses (c.f. {@code SystemClock.elapsedRealtime})
	 * 				and no update was distributed in the meantime,
	 * 				application watchdog service will restart
	 * 				the application.
	 * @param pendingIntent
	 * 				Pending intent used to restart an application
	 * 				when it has been killed.
	 * @return the ApplicationHandler associated with the given context.
	 */
	private ApplicationHandler getApplicationHandler(Context appContext, long timeout, PendingIntent pendingIntent) {
		ApplicationHandler application = applications.get(appContext);
		if (application == null) {
			application = new ApplicationHandler(appContext, timeout, pendingIntent);
			Log.i(TAG, "Registered application " + appContext.getPackageName());
			applications.put(appContext, application);
		} else {
			// Update timeout and pending intent values if needed.
			if (pendingIntent != null) {
				application.mPendingIntent = pendingIntent;
				application.mTimeout = timeout;
			}
		}
		return application;
	}

	/**
	 * Checks running applications for elapsed timeouts.
	 *
	 * @return
	 * 	Time until the next scheduled check. {@code null} if no
	 * 				application is being monitored.
	 *
	 * @see AppWatchdogThread#run()
	 */
	private Long checkApplications() {
		long now = SystemClock.elapsedRealtime();
		Long sleepTime = null;

		// No need to loop and allocate an empty list if there are no applications registered.
		if (applications.size() == 0)
			return sleepTime;

		// Save dead applications in a different list
		ArrayList<ApplicationHandler> deadApplications = new ArrayList<ApplicationHandler>();

		// Collect all dead applications into deadApplications list
		synchronized (applicationsLock) {

			for (ApplicationHandler application : applications.values()) {
				if (isApplicationAlive(application, now)) {
					long elapsedTimeFromStart = now - application.mLastUpdateTime;
					// Worked example: timeout 5000 ms with the last refresh 3000 ms ago gives 5000
					// - 3000 + 50 = 2050 ms. The extra 50 ms lets the next check fall past the
					// deadline, so the entry is then seen as expired.
					long delta = application.mTimeout - elapsedTimeFromStart + 50;

					// The thread sleeps until the earliest deadline among all live entries.
					if (sleepTime == null)
						sleepTime = delta;
					else
						sleepTime = Math.min(sleepTime, delta);
				} else {
					Log.i(TAG, "Application " + application.mContext.getPackageName() +
							" did not refresh the watchdog within the " + "configured timeout " +
							"and will be shut down.");
					deadApplications.add(application);
				}
			}
		}

		// Unregister all dead applications and ask the handler to shut them down
		for (ApplicationHandler deadApplication : deadApplications) {
			unregisterApplicationLocked(deadApplication.mContext);

			// The shutdown runs on watchdogHandler's Looper thread, so killing and restarting
			// never block the watchdog thread.
			Message message = Message.obtain(watchdogHandler, ACTION_SHUT_DOWN_APPLICATION, deadApplication);
			watchdogHandler.sendMessage(message);
		}

		return sleepTime;
	}

	/**
	 * Checks if an application context is alive.
	 * An application is considered alive if its watchdog has not expired yet.
	 *
	 * @param application
	 * 				Application handler containing application information.
	 * @param now
	 * 				Current timestamp.
	 * @return {@code true} if given context is alive, otherwise {@code false}.
	 */
	private boolean isApplicationAlive(ApplicationHandler application, long now) {
		long timeout = application.mTimeout;
		long delta = now - application.mLastUpdateTime;
		// The comparison is strict, so an entry is already expired when exactly mTimeout ms have
		// elapsed.
		return delta < timeout;
	}

	/**
	 * Stops an application.
	 *
	 * <p>
	 * If the application registered a pending intent, this
	 * method will ask the watchdog service to send it before killing the process.
	 * </p>
	 *
	 * @param application
	 * 				Application handler holding all the information
	 * 				related to the application to stop.
	 */
	private void stopApplication(ApplicationHandler application) {
		Context context = application.mContext;

		PendingIntent pendingIntent = application.mPendingIntent;
		if (pendingIntent != null) {
			try {
				// The restart request is made before the kill. The receiving service delays
				// sending the intent by 3000 ms, so the process is gone first. A RemoteException
				// is logged and the kill still happens.
				service.restartApplication(context.getPackageName(), pendingIntent);
			} catch (RemoteException e) {
				Log.e(TAG, String.format(ERROR_REMOTE_EXCEPTION, "restartApplication"), e);
			}
		}

		// Kill application process
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> pids = manager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo process : pids) {
			// Only the first process whose name equals the package name (ignoring case) is killed.
			// Processes with other names are left running.
			if (process.processName.equalsIgnoreCase(context.getPackageName())) {

				Log.i(TAG, "Attempting to kill application " + context.getPackageName() +
						" with process id " + process.pid + "...");

				android.os.Process.killProcess(process.pid);
				break;
			}
		}
	}

	/**
	 * Watchdog thread.
	 * <p>
	 * This thread is created for monitoring the timeouts of all registered
	 * applications. If a timeout for one of these applications expires, the
	 * application is unregistered and shut down.
	 * </p>
	 * As the applications can also unregister themselves from the watchdog, we need to be able
	 * to wait until the next expiration check even if applications are deleted. Therefore, we
	 * need to have our own Thread.
	 */
	private class AppWatchdogThread extends Thread {

		/**
		 * Worker thread constructor.
		 *
		 * @param name
		 * 					Thread name.
		 */
		AppWatchdogThread(String name) {
			super(name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void run() {
			// Run with background thread priority
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// The loop never exits. Interrupts are ignored and simply trigger another check.
			while (true) {
				try {
					synchronized (threadLock) {
						// Checked under threadLock, so a registration's notify cannot fall between the
						// check and the wait.
						Long sleepTime = checkApplications();
						// sleepTime is never 0 or negative. An entry only adds a delta while
						// elapsed < timeout, so delta is at least 51 ms. A 0 would make wait()
						// block until notified.
						if (sleepTime == null)
							threadLock.wait();
						else
							threadLock.wait(sleepTime);
					}
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}
	}

	final class ApplicationHandler {
		final Context mContext;

		long mTimeout;
		long mLastUpdateTime;

		PendingIntent mPendingIntent;

		ApplicationHandler(Context appContext, long timeout, PendingIntent pendingIntent) {
			mContext = appContext;
			mTimeout = timeout;
			mPendingIntent = pendingIntent;
			// The deadline is counted from registration until the first refresh.
			mLastUpdateTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Worker class that handles the action of an expired timeout.
	 * <p>
	 * This handler receives a <code>Message</code> for each registered
	 * application whose timeout expired and stops that application.
	 * </p>
	 */
	private class WatchdogActionHandler extends Handler {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void handleMessage(Message msg) {
			ApplicationHandler application = (ApplicationHandler) msg.obj;

			switch (msg.what) {
			case ACTION_SHUT_DOWN_APPLICATION:
				stopApplication(application);
				break;
			default:
				break;
			}
		}
	}
}
