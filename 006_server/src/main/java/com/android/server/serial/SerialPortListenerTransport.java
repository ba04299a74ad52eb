package com.android.server.serial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

/**
 * A listener for serial CTS or DSR line events
 */
public class SerialPortListenerTransport extends ISerialPortListener.Stub {

	private static final String TAG = SerialPortListenerTransport.class.getSimpleName();

	private static final String ID_PORT = "port";
	private static final String ID_TYPE = "type";
	private static final String ID_OLD_VALUE = "old_value";
	private static final String ID_NEW_VALUE = "new_value";
	private static final int TYPE_SERIAL_PORT_EVENT = 0;
	private static final int MAX_WAIT_TIME = 1000;

	/** Listener implementation */
	private SerialPortListenerImpl mListener;
	/** Handler for listener processing on looper thread */
	private Handler mListenerHandler;
	/** The serial port service to notify when a callback has finished */
	private ISerialPortService mService;

	private Object lock = new Object();

	public SerialPortListenerTransport(SerialPortListenerImpl listener,
			ISerialPortService service) {
		mListener = listener;
		mService = service;

		// This thread owns the Looper, so listener callbacks run on it rather than on the binder
		// thread that calls serialEvent().
		Thread workerThread = new Thread() {

			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				Looper.prepare();

				mListenerHandler = new Handler() {
					public void handleMessage(Message msg) {
						_handleMessage(msg);
					};
				};
				// Wakes the constructor once mListenerHandler has been assigned.
				synchronized (lock) {
					lock.notifyAll();
				}

				Looper.loop();
			}
		};
		workerThread.start();
		synchronized (lock) {
			// The constructor blocks until the handler exists, so serialEvent() never sees it
			// null. The loop covers spurious wakeups and a notify sent before wait(); the 1000 ms
			// timeout bounds the delay from a missed notify.
			while (mListenerHandler == null) {
				try {
					lock.wait(MAX_WAIT_TIME);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Gets the implementation of the listener
	 * @return the listener implementation
	 */
	public SerialPortListenerImpl getListener() {
		return mListener;
	}

	/**
	 * Tells the looper to stop if transport is released
	 */
	public void stopLooper() {
		// quitSafely() lets events already queued be delivered before the looper stops.
		if (mListenerHandler != null)
			mListenerHandler.getLooper().quitSafely();
	}

	@Override
	public void serialEvent(String portName, int serialEvent, boolean oldValue, boolean newValue) {
		Message msg = Message.obtain();
		// The arguments are packed into the message so the handler thread receives them all
		// together.
		Bundle bundle = new Bundle();
		bundle.putString(ID_PORT, portName);
		bundle.putInt(ID_TYPE, serialEvent);
		bundle.putBoolean(ID_OLD_VALUE, oldValue);
		bundle.putBoolean(ID_NEW_VALUE, newValue);
		msg.what = TYPE_SERIAL_PORT_EVENT;
		msg.setData(bundle);

		mListenerHandler.sendMessage(msg);
	}

	private void _handleMessage(Message msg) {
		switch (msg.what) {
		case TYPE_SERIAL_PORT_EVENT:
			Bundle bundle = msg.getData();
			String port = bundle.getString(ID_PORT);
			mListener.serialEvent(port, bundle.getInt(ID_TYPE),
					bundle.getBoolean(ID_OLD_VALUE), bundle.getBoolean(ID_NEW_VALUE));
			// a handler has fired for a specific port, notify the
			// SerialPortService
			try {
				// Completion is reported only after the listener has returned, and per port.
				mService.serialEventCallbackFinished(port);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException in listenerCallbackFinished", e);
			}
			break;
		}
	}
}
