package com.android.server.firmwareupdate;

import android.os.RemoteException;
import android.util.Log;

/**
 * Binder side of a {@link FirmwareUpdateListenerImpl}: each callback of the firmware update service
 * is handed to the listener, and the service is then told that the callback has finished, so it can
 * release its wake lock.
 */
public class FirmwareUpdateListenerTransport extends IFirmwareUpdateListener.Stub {

	private static final String TAG = "FirmwareUpdateListenerTransport";

	private final FirmwareUpdateListenerImpl mListener;
	private final IFirmwareUpdateService mService;

	public FirmwareUpdateListenerTransport(FirmwareUpdateListenerImpl listener, IFirmwareUpdateService service) {
		mListener = listener;
		mService = service;
	}

	@Override
	public void updatePackageCopyStarted() {
		mListener.updatePackageCopyStarted();
		callbackFinished();
	}

	@Override
	public void updatePackageCopyFinished() {
		mListener.updatePackageCopyFinished();
		callbackFinished();
	}

	@Override
	public void verifyStarted() {
		mListener.verifyStarted();
		callbackFinished();
	}

	@Override
	public void verifyProgress(int percentComplete) {
		mListener.verifyProgress(percentComplete);
		callbackFinished();
	}

	@Override
	public void verifyFinished() {
		mListener.verifyFinished();
		callbackFinished();
	}

	@Override
	public void updateStarted() {
		mListener.updateStarted();
		callbackFinished();
	}

	@Override
	public void onError(String error) {
		mListener.onError(error);
		callbackFinished();
	}

	private void callbackFinished() {
		try {
			mService.listenerCallbackFinished(this);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in listenerCallbackFinished", e);
		}
	}
}
