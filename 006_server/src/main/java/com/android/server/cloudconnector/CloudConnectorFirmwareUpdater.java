/*
 * Receives a firmware upload for one target into a file, then hands it to the system firmware
 * update service. firmwareUpdateStart must come first: it validates the size and file name against
 * the target, opens the output stream and stores the target, which the chunk, completion, abort
 * and error callbacks all use afterwards. On completion the stream is closed and processFile acts
 * on the target number: 0 installs the file as an update package, 1 reads it as a properties
 * manifest and assembles an update.zip from it, and 2 installs it as an application. Starting an
 * update blocks the caller until the update listener reports that it started or failed.
 */
package com.android.server.cloudconnector;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.android.com.digi.connector.android.firmware.IAndroidFirmwareImplementation;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;
import com.android.server.HardwareUtils;
import com.android.server.firmwareupdate.FirmwareUpdateListenerImpl;
import com.android.server.firmwareupdate.FirmwareUpdateListenerTransport;
import com.android.server.firmwareupdate.IFirmwareUpdateService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

/**
 * This class provides an implementation to update the firmware of the device
 * using a firmware file, an application package or a manifest file with
 * multiple targets.
 */
public class CloudConnectorFirmwareUpdater implements
		IAndroidFirmwareImplementation {

	private Context context;
	private CRC32 crc;
	/**
	 * Destination of the current upload, built in firmwareUpdateStart from the target path and the
	 * received file name.
	 */
	private File firmwareFile;
	private FileOutputStream fileStream;
	private static final String TAG = "CloudConnectorService-FirmwareUpdater";
	public static final boolean D = false;
	/**
	 * Non-null from a successful firmwareUpdateStart until completion, abort or error clears it.
	 * The completion callbacks dereference it, so they require a prior start.
	 */
	private FirmwareTarget target;
	private final static String OUTPUT_DIR = "/cache/fw_update";
	private static final String FW_SERVICE_NAME = IFirmwareUpdateService.class.getName();
	public static final String UPDATE_ZIP = "update.zip";
	/**
	 * Guards updateReported, and is the monitor that startFwUpdate waits on and the listener
	 * notifies.
	 */
	private final Object lock = new Object();
	/**
	 * Outcome reported by the listener for the most recently started update; startFwUpdate resets
	 * it to true and returns it.
	 */
	private boolean updateSuccess = true;
	private boolean updateReported = false;

	/**
	 * Runs on binder callbacks from the update service. Only the start and error events matter
	 * here; each one sets the outcome and wakes the waiting startFwUpdate.
	 */
	private FirmwareUpdateListenerImpl fwUpdateListener = new FirmwareUpdateListenerImpl() {

		@Override
		public void updateStarted() {
			Log.d(TAG, "Firmware update started");

			updateSuccess = true;

			synchronized (lock) {
				updateReported = true;
				lock.notify();
			}
		}

		@Override
		public void updatePackageCopyStarted() {
			// Do nothing
		}

		@Override
		public void updatePackageCopyFinished() {
			// Do nothing
		}

		@Override
		public void verifyStarted() {
			// Do nothing
		}

		@Override
		public void verifyProgress(int percentComplete) {
			// Do nothing
		}

		@Override
		public void verifyFinished() {
			// Do nothing
		}

		@Override
		public void onError(String error) {
			Log.e(TAG, "Error processing firmware update: " + error);
			updateSuccess = false;

			synchronized (lock) {
				updateReported = true;
				lock.notify();
			}
		}
	};

	public CloudConnectorFirmwareUpdater(Context context) {
		this.context = context;
		crc = new CRC32();
	}

	/**
	 * Returns 0 when processFile succeeds and 2 otherwise. The target number is read before target
	 * is cleared, so the next upload begins with no stale target.
	 */
	@Override
	public int dataChunkDownloadComplete(byte[] dataChunk) {
		if (fileStream != null)
			try {
				fileStream.close();
			} catch (IOException e) {
			}

		int targetNum = target.getTarget();
		target = null;

		if (processFile(firmwareFile, targetNum))
			return 0;
		else
			return 2;
	}

	/**
	 * Appends the chunk to the file opened in firmwareUpdateStart; a write failure closes the
	 * stream and returns false.
	 */
	@Override
	public boolean dataChunkReceived(byte[] dataChunk) {
		try {
			fileStream.write(dataChunk);
		} catch (IOException e) {
			if (fileStream != null)
				try {
					fileStream.close();
				} catch (IOException e2) {
				}
			Log.e(TAG, "Error writing the data chunk", e);
			return false;
		}

		crc.update(dataChunk);
		return true;
	}

	/**
	 * Same close-and-process sequence as dataChunkDownloadComplete, but reports the result as a
	 * boolean and processes firmwareFile.
	 */
	@Override
	public boolean fileReceived(File file) {

		int targetNum = target.getTarget();
		target = null;
		if (fileStream != null)
			try {
				fileStream.close();
			} catch (IOException e) {
			}
		return processFile(firmwareFile, targetNum);
	}

	/**
	 * Closes the partial file and deletes it, so an aborted upload leaves nothing in the target
	 * path.
	 */
	@Override
	public void firmwareDownloadAbort(int reasonCode) {
		if (fileStream != null)
			try {
				fileStream.close();
			} catch (IOException e) {
			}

		// DELETE THE FILE
		firmwareFile.delete();
		target = null;
	}

	@Override
	public void firmwareUpdateError() {
		if (fileStream != null)
			try {
				fileStream.close();
			} catch (IOException e) {
			}

		// DELETE THE FILE
		firmwareFile.delete();
		target = null;
	}

	/**
	 * Checks run in order and return on the first failure. First the size is checked against the
	 * target limit: a 5000-byte file for a 4096-byte target returns 2. Next the whole file name
	 * must match the target regex, or 7 is returned. Last the size is checked against free space
	 * in the destination directory, returning 2 on failure.
	 */
	@Override
	public int firmwareUpdateStart(FirmwareTarget fwTarget, int size,
			String fileName) {

		if (size > fwTarget.getAvailableSize()) {
			Log.e(TAG, "File is " + size + " bytes, only "
							+ fwTarget.getAvailableSize()
							+ " bytes are allowed for target "
							+ fwTarget.getTarget());
			return 2;
		}

		if (!Pattern.matches(fwTarget.getRegex(), fileName)) {
			Log.e(TAG, "File name does not match the target accepted expression");
			return 7;
		}

		// The target path is concatenated directly with the file name, so it must end with a
		// separator for the file to land inside that directory.
		firmwareFile = new File(fwTarget.getTargetPath() + fileName);
		if (size > firmwareFile.getParentFile().getFreeSpace()) {
			Log.e(TAG,
					"File is " + size + " bytes, only "
							+ firmwareFile.getParentFile().getFreeSpace()
							+ " bytes of free space available in "
							+ fwTarget.getTargetPath());
			return 2;
		}

		// Recorded only after every check has passed, so a rejected start leaves target unchanged.
		target = fwTarget;

		try {
			fileStream = new FileOutputStream(firmwareFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error initializing output stream", e);
			return 7;
		}
		crc.reset();

		return 0;
	}

	/**
	 * The target number is not consulted; every target reports the version derived from Build.ID.
	 */
	@Override
	public String getTargetVersion(int target) {
		return formatAndroidVersion(Build.ID);
	}

	private final static String ANDROID_VERSION_REGEX = "[\\S]+-(\\S+)-[\\S]?([0-9]+)\\.?(\\S*)";
	private final static String THREE_DIGITS_VERSION = "([\\S])(\\.([\\S]))?(\\.([\\S]))?";

	/**
	 * Processes the android version and builds a four-part version number
	 * separated by the "." character.
	 * 
	 * @param rawVersion
	 *            The android version.
	 * 
	 * @return The formatted version or NULL if there is any error.
	 */
	public static String formatAndroidVersion(String rawVersion) {
		Matcher matcher = Pattern.compile(ANDROID_VERSION_REGEX).matcher(rawVersion);

		if (!matcher.matches()) {
			Log.e(TAG, "Regex did not match on Android version: " + rawVersion);
			return null;
		}

		if (matcher.groupCount() < 2) {
			Log.e(TAG, "Regex match on Android version only returned "
							+ matcher.groupCount() + " groups");
			return null;
		}

		// Check if the three digits of the version are specified or not
		Matcher digitMatcher = Pattern.compile(THREE_DIGITS_VERSION).matcher(matcher.group(1));

		// The digit pattern allows only one character per part. A version part such as "10.1"
		// fails here, and the result is group 1 and group 2 joined, as in "10.1.45".
		if (!digitMatcher.matches()) {
			return matcher.group(1) + "." + matcher.group(2);
		}

		String firstDigit = digitMatcher.group(1);
		String secondDigit = (digitMatcher.groupCount() > 2) ? ((digitMatcher.group(3) == null) ? "0" : digitMatcher.group(3)) : "0";
		String thirdDigit = (digitMatcher.groupCount() > 4) ? ((digitMatcher.group(5) == null) ? "0" : digitMatcher.group(5)) : "0";
		String lastPart = matcher.group(2);

		return firstDigit + "." + secondDigit + "." + thirdDigit + "." + lastPart;
	}

	/**
	 * Processes the uploaded file depending on the type of target.
	 * 
	 * @param file
	 *            File to process.
	 * @param target
	 *            Target identifier.
	 * 
	 * @return true if the file was processed successfully.
	 */
	private boolean processFile(File file, int target) {
		FileInputStream inputStream = null;

		// The service is looked up before the target is examined, so when it is unavailable every
		// target fails, including unknown ones.
		IFirmwareUpdateService service = IFirmwareUpdateService.Stub.asInterface(ServiceManager.getService(FW_SERVICE_NAME));

		if (service == null) {
			Log.e(TAG, "Failed to find IFirmwareUpdateService by name [" + FW_SERVICE_NAME + "]");
			return false;
		}

		String fileLocation;

		switch (target) {
		// The uploaded file itself is passed as the package location and is not deleted here.
		case 0:
			fileLocation = file.toString();
			return startFwUpdate(fileLocation, service);
		case 1:
			boolean result = false;
			try {
				Properties dcpMf = new Properties();
				inputStream = new FileInputStream(file);

				dcpMf.load(inputStream);
				// The assembler writes update.zip into OUTPUT_DIR as resolved by
				// HardwareUtils.path. The update is started only if assembly reports success.
				CloudConnectorAssembler dca = 
						new CloudConnectorAssembler(dcpMf, HardwareUtils.path(OUTPUT_DIR));
				result = dca.assembleUpdatePackage();

				if (!result)
					return false;

				fileLocation = HardwareUtils.path(OUTPUT_DIR) + File.separator + UPDATE_ZIP;
				return startFwUpdate(fileLocation, service);

			} catch (Exception e) {
				Log.e(TAG, "Error processing the firmware update package", e);
				return false;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						// Do nothing
					}
				}

				// The manifest is deleted whether assembly and the update start succeeded, failed
				// or threw.
				file.delete();
			}
		case 2:
			try {
				Bundle bundle = service.installApplication(file.toString(), true);
				// The service reports failure through an "exception" key in the returned bundle
				// rather than by throwing. The package file is deleted in every case.
				if (bundle.containsKey("exception")) {
					Log.e(TAG, bundle.getString("exception"));
					return false;
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Error installing application: " + file, e);
				return false;
			} finally {
				file.delete();
			}
			break;
		// Unknown target numbers fail without touching the file.
		default:
			return false;
		}

		return true;
	}

	/**
	 * Starts the update giving the location of the package and the service
	 * instance.
	 * 
	 * @param fileLocation
	 *            Package location.
	 * @param service
	 *            Update service.
	 * @return true if the update started without errors.
	 */
	private boolean startFwUpdate(String fileLocation, IFirmwareUpdateService service) {
		updateSuccess = true;
		synchronized (lock) {
			// Cleared before the install call so that a report left over from an earlier update
			// cannot end this wait early.
			updateReported = false;
		}
		try {
			service.installUpdatePackage(fileLocation, new FirmwareUpdateListenerTransport(fwUpdateListener, service), false, null);

			// Wait until the update starts or fails
			synchronized (lock) {
				// The flag is checked in a loop, so a report that arrives before the wait starts
				// is not lost, and a spurious wakeup waits again. An interrupt ends the wait and
				// returns whatever outcome is set, which is true if nothing was reported.
				while (!updateReported) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in installUpdatePackage: "
					+ "package = " + fileLocation, e);
			updateSuccess = false;
		}

		return updateSuccess;
	}

	@Override
	public void resetTarget(int target) {
	}
}
