/*
 * Adapts a local TamperEventListenerImpl to the Binder listener interface. Each incoming binder
 * call is posted to a Handler and run on the thread that constructed the transport. After the
 * callback runs, the service is told it finished so it can release its pending-broadcast hold. The
 * constructing thread must have a Looper.
 */
package com.android.server.trustfence;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

public class TamperEventListenerTransport extends ITamperEventListener.Stub {

  private static final String TAG = TamperEventListenerTransport.class.getSimpleName();

  private static final int TYPE_EVENT_TRIGGERED = 1;

  private TamperEventListenerImpl listener;
  private ITrustfenceService service;
  private final Handler listenerHandler;

  public TamperEventListenerTransport(TamperEventListenerImpl listener,
      ITrustfenceService service) {
    this.listener = listener;
    this.service = service;

    //Create a handler to dispatch the request on the creating thread's looper
    listenerHandler = new Handler() {
      public void handleMessage(Message msg) {
        _handleMessage(msg);
      }
    };
  }

  @Override
  public void eventTriggered(int interfaceIndex) {
    // This runs on a binder thread; posting the message moves the user callback onto the handler's
    // thread.
    Message msg = Message.obtain();
    msg.what = TYPE_EVENT_TRIGGERED;
    msg.obj = interfaceIndex;
    listenerHandler.sendMessage(msg);
  }

  private void _handleMessage(Message msg) {
    // -1 is what gets reported to the service for any message type other than
    // TYPE_EVENT_TRIGGERED.
    int interfaceIndex = -1;
    switch (msg.what) {
      case TYPE_EVENT_TRIGGERED:
        interfaceIndex = (int) msg.obj;
        listener.eventTriggered(interfaceIndex);
        break;
    }

    //Let the service know we've finished this message
    try {
      // Runs after every handled message, whatever its type, so the service can lower its pending
      // count once per delivered event.
      service.tamperEventListenerCallbackFinished(interfaceIndex, this);
    } catch (RemoteException e) {
      Log.e(TAG, "tamperEventListenerCallbackFinished: RemoteException", e);
    }
  }
}
