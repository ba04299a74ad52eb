/*
 * Client-side binder callback that the service calls with each temperature reading. It posts the
 * value to a Handler so CPUTemperatureListenerImpl runs on that handler's looper thread, not on a
 * binder thread. It then calls temperatureCallbackFinished, passing the permission flag given at
 * construction, so the service can lower its pending count and release its wake lock.
 */
package com.android.server.system.cpu;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class CPUTempListenerTransport extends ICPUTemperatureListener.Stub {

	// ================================================================================================
	//
	// VARUABLES
	//
	// ================================================================================================

	//-------------------------------------------------------------------------------------------------
	// Constants
	//-------------------------------------------------------------------------------------------------

	private static final String TAG = "CPUTempListenerTransport";

	private static final int TYPE_TEMPERATURE_CHANGED = 1;

	//-------------------------------------------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------------------------------------------

	private CPUTemperatureListenerImpl mListener;
	private final Handler mListenerHandler;

	private ICPUService mService;
	private boolean useDeprecatedPermission;


	public CPUTempListenerTransport(CPUTemperatureListenerImpl listener, ICPUService service, boolean useDeprecatedPermission) {
		mListener = listener;
		mService = service;
		this.useDeprecatedPermission = useDeprecatedPermission;
		// Handler() binds to the looper of the constructing thread, so the transport must be
		// created on a thread that has one.
		mListenerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				_handleMessage(msg);
			}
		};
	}


	/**
	 * See {@link ICPUTemperatureListener#onTemperatureUpdate(float)}.
	 */
	public void onTemperatureUpdate (float temperature) {
		// Send a message to our listener handler thread for processing
		Message msg = Message.obtain();
		msg.what = TYPE_TEMPERATURE_CHANGED;
		// The float is boxed to Float here and cast back in _handleMessage.
		msg.obj = temperature;
		mListenerHandler.sendMessage(msg);
	}


	//-------------------------------------------------------------------------------------------------
	// Private methods.
	//-------------------------------------------------------------------------------------------------

	/**
	 * Internal message handler to process temperature updates in a separated handler thread.
	 */
	private void _handleMessage(Message msg) {
		switch (msg.what) {
		case TYPE_TEMPERATURE_CHANGED:
			Float temp = (Float) msg.obj;
			mListener.onTemperatureUpdate(temp);
			break;
		default:
			break;
		}
		try {
			// Acknowledged after every message, including unknown types, so the service's pending
			// count for this listener can return to zero.
			mService.temperatureCallbackFinished(this, useDeprecatedPermission);
		} catch (RemoteException e) {
			Log.e(TAG, "temperatureCallbackFinished: RemoteException", e);
		}
	}

}
