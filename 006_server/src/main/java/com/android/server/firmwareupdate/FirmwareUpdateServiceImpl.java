package com.android.server.firmwareupdate;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RecoverySystem;
import android.util.Log;

import com.android.server.HardwareUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

public class FirmwareUpdateServiceImpl extends IFirmwareUpdateService.Stub {

	public static final boolean D = false;

	/* Application identifier for logging purposes. */
	private final static String TAG = "FirmwareUpdateService";

	/* Key to identify the wakeLock. */
	private static final String WAKELOCK_KEY = "FirmwareUpdateService";

	/* Path to save the package before installing it. */
	private static final String UPDATE_FILE = "/cache/fw_update/update.zip";

	/** Path prefixes. */
	private static final String CACHE_PREFIX = "/cache/";
	private static final String DATA_PREFIX = "/data/";

	public static final String ID_EXCEPTION = "exception";


	/// Error messages

	/** Message to indicate that the selected update package does not exist. */
	private static final String ERROR_UPDATE_PACKAGE_NOT_EXISTS = "Update package does not exist";

	/** Message to indicate that the selected certificates file does not exist. */
	private static final String ERROR_CERTS_FILE_NOT_EXISTS = "Certificates file does not exist";

	/** Message to indicate an available disk space error. */
	private static final String ERROR_INSUFFICIENT_DISK_SPACE = "Insufficient disk space";

	/** Message to indicate a copy error (single argument: exception message). */
	private static final String ERROR_COPY_PACKAGE = "Could not copy update package: %s";

	/** Message to indicate a verification error (single argument: exception message). */
	private static final String ERROR_VERIFY_PACKAGE = "Could not verify update package: %s";

	/** Message to indicate an update request error (single argument: exception message). */
	private static final String ERROR_UPDATE_PROCESS = "Could not start update process: %s";

	/** Message to indicate that the package was not found (single argument: path). */
	private static final String ERROR_APPLICATION_NOT_FOUND = "Application not found: %s";

	/** Message to indicate that a permission is {@code null}. */
	private static final String ERROR_PERMISSION_NULL = "Permission cannot be null";

	/** Message to indicate a file access error when it cannot be read (single argument: path). */
	private static final String ERROR_CANNOT_READ_FILE = "Cannot read file %s";

	private static final String SET_PERMISSION_COMMAND = "chmod a+r %s";


	/** Firmware update permission. */
	private static final String FW_PERMISSION = "com.digi.android.permission.FIRMWARE_UPDATE";

	private final Context context;

	private boolean updateSuccess = true;

	private PowerManager.WakeLock wakeLock;

	private FirmwareUpdateListenersHandler firmwareUpdateListenersHandler;

	/**
	 * Amount of pending broadcast operations. Device should not sleep as long
	 * as this field has a value greater than 0.
	 */
	private int pendingBroadcasts = 0;

	public FirmwareUpdateServiceImpl(Context context) {

		this.context = context;

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
		firmwareUpdateListenersHandler = new FirmwareUpdateListenersHandler(this);
		// Delete update file if exists.
		File updatePackageFile = new File(HardwareUtils.path(FirmwareUpdateServiceImpl.UPDATE_FILE));
		if (updatePackageFile.exists() && updatePackageFile.isFile()) {
			updatePackageFile.delete();
		}
	}

	@Override
	public void installUpdatePackage(String updatePackagePath, final IFirmwareUpdateListener listener, boolean verifyPackage, String certsZipPath) {

		checkCallingPermission(FW_PERMISSION);

		final FirmwareUpdateListenersHandler.FirmwareUpdateReceiver receiver = firmwareUpdateListenersHandler.registerListener(listener);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		// Validate the update package.
		File updatePackageFile = new File(updatePackagePath);
		if (!updatePackageFile.exists()) {
			receiver.onError(ERROR_UPDATE_PACKAGE_NOT_EXISTS);
			return;
		}
		File certsFile = null;
		if (verifyPackage && certsZipPath != null) {
			certsFile = new File(certsZipPath);
			// Validate the certificates file (if any).
			if (!certsFile.exists()) {
				receiver.onError(ERROR_CERTS_FILE_NOT_EXISTS);
				return;
			}
		}
		startFirmwareUpdateThread(updatePackagePath, verifyPackage, receiver, certsFile);
	}

	@Override
	public Bundle wipeCache(final String reason) {

		checkCallingPermission(FW_PERMISSION);
		final Bundle b = new Bundle();
		Thread executionThread = new Thread() {

			@Override
			public void run() {
				try {
					RecoverySystem.rebootWipeCache(context, reason);
				} catch (IOException e) {
					synchronized (b) {
						b.putString(ID_EXCEPTION, e.getMessage());
					}
				}
			}
		};
		executionThread.start();
		// Give the thread time to report an error.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		synchronized (b) {
			return new Bundle(b);
		}
	}

	@Override
	public Bundle wipeUserData(final String reason, final boolean shutdown) {

		checkCallingPermission(FW_PERMISSION);
		final Bundle b = new Bundle();
		Thread executionThread = new Thread() {

			@Override
			public void run() {
				try {
					RecoverySystem.rebootWipeUserData(context, shutdown, reason, false, false);
				} catch (IOException e) {
					synchronized (b) {
						b.putString(ID_EXCEPTION, e.getMessage());
					}
				}
			}
		};
		executionThread.start();
		// Give the thread time to report an error.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {}

		synchronized (b) {
			return new Bundle(b);
		}
	}
	
	/**
	 * Installs an application stored at the specified path.
	 * 
	 * @param applicationPath The application package path in the device filesystem.
	 * @param reboot Whether to reboot the system after installing the application.
	 * 
	 * @throws SecurityException if caller does not have permission to install application.
	 */
	@Override
	public Bundle installApplication(String applicationPath, final boolean reboot) {

		checkCallingPermission(FW_PERMISSION);
		Bundle b = new Bundle();
		File packageFile = new File(applicationPath);
		if (!packageFile.exists()) {
			b.putString(ID_EXCEPTION, String.format(ERROR_APPLICATION_NOT_FOUND, applicationPath));
			return b;
		}
		// Check if we need to change file permissions.
		String canonicalPath;
		try {
			canonicalPath = packageFile.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = null;
		}
		if (canonicalPath != null
				&& context.getPackageManager().getPackageArchiveInfo(canonicalPath, 0) != null
				&& (canonicalPath.startsWith(HardwareUtils.path(DATA_PREFIX))
				|| canonicalPath.startsWith(HardwareUtils.path(CACHE_PREFIX)))) {
			try {
				// Pass the path as a single argument so it cannot be split into extra ones.
				String[] chmodCommand = {"chmod", "a+r", canonicalPath};
				Process p = Runtime.getRuntime().exec(chmodCommand);
				p.waitFor();
			} catch (IOException | InterruptedException e) {
			}
		}
		// Try to install the application.
		String error = FirmwareUpdateAppInstaller.installApplication(context, applicationPath);
		if (error.length() > 0) {
			b.putString(ID_EXCEPTION, error);
			return b;
		}
		
		
		if (reboot) {
			Runnable runnable = new Runnable() {
	
				@Override
				public void run() {
	
					PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					pManager.reboot("Application update");
	
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
		}

		return b;
	}


	/**
	 * Starts the thread to process and install the provided update package.
	 * 
	 * @param packagePath path of the update package.
	 * @param verify whether or not the update package must be verified.
	 * @param receiver the receiver to notify about update processing events.
	 * @param certsFile the certificates file to verify the package, {@code null} to use the default ones.
	 */
	private void startFirmwareUpdateThread(final String packagePath, final boolean verify, 
			final FirmwareUpdateListenersHandler.FirmwareUpdateReceiver receiver, final File certsFile) {
		Thread firmwareUpdateThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Make sure the provided package is on the 'cache' partition.
				File updatePackageFile = new File(packagePath);

				if (!updatePackageFile.getAbsolutePath().startsWith(HardwareUtils.path(FirmwareUpdateServiceImpl.CACHE_PREFIX))) {
					try {
						receiver.copyStarted();

						copyUpdatePackage(updatePackageFile.getAbsolutePath(), HardwareUtils.path(FirmwareUpdateServiceImpl.UPDATE_FILE));

						receiver.copyFinished();
						updatePackageFile = new File(HardwareUtils.path(FirmwareUpdateServiceImpl.UPDATE_FILE));

					} catch (IOException e) {
						receiver.onError(String.format(ERROR_COPY_PACKAGE, e.getMessage()));
						return;
					}
				}
				if (verify) {
					try {
						final File packageToVerify = updatePackageFile;

						receiver.verifyStarted();
						
						RecoverySystem.verifyPackage(updatePackageFile, new RecoverySystem.ProgressListener() {
							public void onProgress(int progress) {
								receiver.verifyProgress(progress);
							}
						}, certsFile);
						// Full progress comes before the last signature checks: install only once all passed.
						receiver.verifyFinished();
						performUpdatePackageInstall(packageToVerify, receiver);
					} catch (IOException e) {
						receiver.onError(String.format(ERROR_VERIFY_PACKAGE, e.getMessage()));
					} catch (GeneralSecurityException e) {
						receiver.onError(String.format(ERROR_VERIFY_PACKAGE, e.getMessage()));
					}
				} else {
					performUpdatePackageInstall(updatePackageFile, receiver);
				}
			}
		});
		firmwareUpdateThread.start();
	}

	/**
	 * Requests the installation of the given update package and notifies the
	 * receiver whether the update process could be started.
	 * 
	 * @param updateFile
	 *            the update package file.
	 * @param receiver
	 *            the receiver to notify.
	 */
	private void performUpdatePackageInstall(final File updateFile, final FirmwareUpdateListenersHandler.FirmwareUpdateReceiver receiver) {
		final boolean[] success = {true};
		Thread task = new Thread() {
			@Override
			public void run() {
				try {
					RecoverySystem.installPackage(context, updateFile);
				} catch (IOException e) {
					synchronized (success) {
						success[0] = false;
						receiver.onError(String.format(ERROR_UPDATE_PROCESS, e.getMessage()));
					}
				}
			}
		};
		task.start();

		// Allow the task to finish.
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}

		synchronized (success) {
			if (success[0]) {
				receiver.updateStarted();
			}
		}
	}

	/**
	 * Called when a client has finished handling a callback.
	 * 
	 * <p>
	 * This method tells the server that the caller has handled the callback
	 * sent by it so that it can release the wake lock if needed.
	 * 
	 * @param listener
	 *            listener that finished handling the callback.
	 * @throws SecurityException
	 *             if caller does not have permission to update the firmware.
	 */
	@Override
	public void listenerCallbackFinished(IFirmwareUpdateListener listener) {
		checkCallingPermission(FW_PERMISSION);

		if (listener == null) {
			return;
		}

		firmwareUpdateListenersHandler.callbackFinished(listener);
	}

	/**
	 * Increments pending broadcast count, enables wakelock if applicable
	 */
	public void incrementPendingBroadcasts() {

		synchronized (wakeLock) {

			if (pendingBroadcasts++ == 0) {
				final long token = Binder.clearCallingIdentity();
				try {
					wakeLock.acquire();
				} catch (Exception e) {
					Log.e(TAG, "exception in acquireWakeLock()", e);
				} finally {
					Binder.restoreCallingIdentity(token);
				}
			}
		}
	}

	/**
	 * Decrements pending broadcast count, disables wakelock if applicable.
	 */

	public void decrementPendingBroadcasts() {

		synchronized (wakeLock) {

			if (--pendingBroadcasts == 0) {
				final long token = Binder.clearCallingIdentity();
				try {
					if (wakeLock.isHeld()) {
						wakeLock.release();
					}

				} catch (Exception e) {
					Log.e(TAG, "exception in releaseWakeLock()", e);
				} finally {
					Binder.restoreCallingIdentity(token);
				}
			}
		}
	}

	/**
	 * Copies the update package to the required partition.
	 * 
	 * @param packageFromPath path of the package to copy.
	 * @param packageToPath destination path to save the package.
	 * 
	 * @throws IOException if the package does not exist, cannot be read, there
	 *         is not enough space or the copy fails.
	 */
	private void copyUpdatePackage(String packageFromPath, String packageToPath) throws IOException {

		File updatePackageFromFile = new File(packageFromPath);
		if (!updatePackageFromFile.exists()) {
			throw new IOException(String.format(ERROR_UPDATE_PACKAGE_NOT_EXISTS));
		}

		File updatePackageFile = new File(packageToPath);
		if (updatePackageFile.exists()) {
			updatePackageFile.delete();
		}

		final long length = updatePackageFromFile.length();

		if (updatePackageFile.getParentFile().getFreeSpace() < length) {
			throw new IOException(ERROR_INSUFFICIENT_DISK_SPACE);
		}

		if (!updatePackageFromFile.canRead()) {
			throw new IOException(String.format(ERROR_CANNOT_READ_FILE, packageFromPath));
		}

		// Copy the file
		Files.copy(updatePackageFromFile.toPath(), updatePackageFile.toPath());

	}


	/**
	 * Checks whether the calling process contains the given permission.
	 * 
	 * @param permission Permission to check.
	 * 
	 * @throws IllegalArgumentException if {@code permission} is {@code null}
	 * @throws SecurityException if the calling process does not contain {@code permission}
	 */
	private void checkCallingPermission(String permission) {

		if (permission == null) {
			throw new IllegalArgumentException(ERROR_PERMISSION_NULL);
		}

		int callingUid = Binder.getCallingUid();
		int myUid = android.os.Process.myUid();

		// Don't check permission if the calling UID
		// is equal to the FW Update Service's own UID.
		if (callingUid != myUid) {
			this.context.enforceCallingPermission(permission, null);
		}
	}
}
