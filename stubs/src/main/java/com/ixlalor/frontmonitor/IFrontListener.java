/*
 * Stand-in for the OEM framework's callback interface of front-activity listeners (a client's binder).
 */
package com.ixlalor.frontmonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IFrontListener extends IInterface {
    String DESCRIPTOR = "com.ixlalor.frontmonitor.IFrontListener";

    void frontActivityChange(String actName, String appName, int uid, int pid) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IFrontListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFrontListener asInterface(IBinder obj) {
            return obj == null ? null : (IFrontListener) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
