package com.android.server.firmwareupdate;

/**
 * Implemented by clients of the firmware update service to follow an update. Called through a
 * {@link FirmwareUpdateListenerTransport}.
 */
public interface FirmwareUpdateListenerImpl {

	/** The update process has started; the device reboots to apply the package. */
	void updateStarted();

	/** The package is being copied to the cache partition. */
	void updatePackageCopyStarted();

	/** The package has been copied to the cache partition. */
	void updatePackageCopyFinished();

	/** The package verification has started. */
	void verifyStarted();

	/**
	 * The package verification has progressed.
	 *
	 * @param percentComplete Percentage of the verification done.
	 */
	void verifyProgress(int percentComplete);

	/** The package has been verified. */
	void verifyFinished();

	/**
	 * The update failed.
	 *
	 * @param error The reason.
	 */
	void onError(String error);
}
