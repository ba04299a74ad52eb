/*
 * Fans out side-screen mode, visibility and drawn-window events to remote listeners held in a
 * RemoteCallbackList. Each notify method wraps one callback in a lambda, and post runs it for
 * every listener on the handler, so callers never wait on remote processes.
 */
package com.android.server.am;

import android.os.Handler;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.samsung.android.multiwindow.ISideScreenEventListener;

/**
 * Tells the registered side-screen listeners of each side-screen change (mode, visibility, windows drawn in
 * a side-screen windowing mode), on the activity manager's handler.
 */
class SideScreenChangeNotificationController {
    private final Handler mHandler;
    private final RemoteCallbackList<ISideScreenEventListener> mListeners = new RemoteCallbackList<>();

    /**
     * Lets each event pass one callback; it declares RemoteException so post can catch it per
     * listener.
     */
    interface Notification {
        void notify(ISideScreenEventListener listener) throws RemoteException;
    }

    SideScreenChangeNotificationController(ActivityManagerService service, Handler handler) {
        mHandler = handler;
    }

    void registerEventListener(ISideScreenEventListener listener) {
        // A null listener is ignored rather than registered.
        if (listener != null) {
            mListeners.register(listener);
        }
    }

    void unregisterEventListener(ISideScreenEventListener listener) {
        if (listener != null) {
            mListeners.unregister(listener);
        }
    }

    void notifySideScreenModeChanged(int mode) {
        post(listener -> listener.onSideScreenModeChanged(mode));
    }

    void notifySideScreenVisibilityChanged(boolean visible) {
        post(listener -> listener.onSideScreenVisibilityChanged(visible));
    }

    void notifySideScreenWindowsDrawn(int windowingMode) {
        post(listener -> listener.onSideScreenWindowsDrawn(windowingMode));
    }

    private void post(Notification notification) {
        mHandler.post(() -> {
            // The lock keeps two posted broadcasts from overlapping, since a RemoteCallbackList
            // allows only one broadcast at a time.
            synchronized (mListeners) {
                int n = mListeners.beginBroadcast();
                try {
                    for (int i = 0; i < n; i++) {
                        try {
                            // A dead listener's failure does not stop delivery to the rest.
                            notification.notify(mListeners.getBroadcastItem(i));
                        } catch (RemoteException e) {
                            // the listener's process died; the list drops it
                        }
                    }
                } finally {
                    // In finally, so the list is released for the next broadcast even if a
                    // callback throws unchecked.
                    mListeners.finishBroadcast();
                }
            }
        });
    }
}
