/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.multiwindow.IMultiWindowManager: the OEM
 * multi-window service that the window manager tells of freeform, docked and side-screen events. Local binder:
 * asInterface hands out the object of this process.
 */
package com.samsung.android.multiwindow;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMultiWindowManager extends IInterface {
    String DESCRIPTOR = "com.samsung.android.multiwindow.IMultiWindowManager";

    void startFreeformAtCornerGesture(int taskId, Rect bounds) throws RemoteException;

    void ensureDockedResize(Rect bounds, boolean immediate) throws RemoteException;

    void notifySideScreenMenuVisibilityChanged(int windowingMode, boolean visible) throws RemoteException;

    void notifySideScreenTaskSwitched(int taskId) throws RemoteException;

    void notifySideScreenDockSideChanged(int dockSide) throws RemoteException;

    void swapWindowingMode(int firstTaskId, int secondTaskId) throws RemoteException;

    void notifyFreefromWindowAnimationEnd(int taskId, int displayId, int type, Rect bounds) throws RemoteException;

    void notifyApplyFreeformMinimizePolicy(int taskId) throws RemoteException;

    abstract class Stub extends Binder implements IMultiWindowManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMultiWindowManager asInterface(IBinder binder) {
            return binder == null ? null : (IMultiWindowManager) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
