/*
 * Stand-in for the OEM framework's binder interface of the long-screenshot service.
 */
package com.ixlalor.longshot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpLongScreenshotManager extends IInterface {
    String DESCRIPTOR = "com.ixlalor.longshot.IOpLongScreenshotManager";

    /** Starts a long-screenshot session (the screenshot app calls it). */
    void takeLongshot() throws RemoteException;

    boolean isLongshotMode() throws RemoteException;

    void stopLongshot(int reason) throws RemoteException;

    void notifyWindowLayerChange(IBinder token) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpLongScreenshotManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpLongScreenshotManager asInterface(IBinder obj) {
            return obj == null ? null : (IOpLongScreenshotManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
