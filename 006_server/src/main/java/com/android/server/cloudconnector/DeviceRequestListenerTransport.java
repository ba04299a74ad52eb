package com.android.server.cloudconnector;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public class DeviceRequestListenerTransport extends IDeviceRequestListener.Stub {

	private static final String TAG = "DeviceRequestListenerTransport";

	private DeviceRequestListenerImpl mListener;
	private ICloudConnectorService mService;
	
	private final Handler mListenerHandler;

	public DeviceRequestListenerTransport(DeviceRequestListenerImpl listener, ICloudConnectorService service) {
		mListener = listener;
		mService = service;
		
		// new Handler() binds to the Looper of the constructing thread, which must have one.
		// Listener calls run on that thread.
		mListenerHandler = new Handler();
	}

	@Override
	public String handleBinaryDeviceRequest(final String binaryFormat, final byte[] message) {
		// One-element holder, because the runnable can only capture final variables, so it hands
		// back its result through this list.
		final ArrayList<String> response = new ArrayList<String>(1);
		
		// Run the listener on the handler's thread and wait up to two seconds for its result.
		mListenerHandler.runWithScissors(new Runnable() {
			@Override
			public void run() {
				response.add(mListener.handleDeviceRequest(binaryFormat, message));
			}
		}, 2000);
		
		// Tell the server that the event has been received
		try {
			// Reported to the service whether the listener finished, timed out or returned null.
			mService.deviceRequestCallbackFinished(DeviceRequestListenerTransport.this);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in deviceRequestCallbackFinished", e);
		}
		
		// An empty list means the listener did not finish within the 2000 ms timeout.
		if (response.size() == 0|| response.get(0) == null) {
			return null;
		} else {
			return response.get(0);
		}
	}

	@Override
	public String handleDeviceRequest(final String binaryFormat, final String message) {
		final ArrayList<String> response = new ArrayList<String>(1);
		
		// Run the listener on the handler's thread and wait up to two seconds for its result.
		mListenerHandler.runWithScissors(new Runnable() {
			@Override
			public void run() {
				response.add(mListener.handleDeviceRequest(binaryFormat, message));
			}
		}, 2000);
		
		// Tell the server that the event has been received
		try {
			mService.deviceRequestCallbackFinished(DeviceRequestListenerTransport.this);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException in deviceRequestCallbackFinished", e);
		}
		
		// As in the binary variant, an empty list means the 2000 ms timeout passed first.
		if (response.size() == 0 || response.get(0) == null) {
			return null;
		} else {
			return response.get(0);
		}
	}

}
