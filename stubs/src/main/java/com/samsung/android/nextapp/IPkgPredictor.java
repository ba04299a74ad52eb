/*
 * Stand-in for the OEM framework's AIDL interface com.samsung.android.nextapp.IPkgPredictor (the
 * package predictor's binder). Local binder only: the service is called in-process.
 */
package com.samsung.android.nextapp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IPkgPredictor extends IInterface {
    void reportToNAP(String pkgName, String activity, long thisTime);

    abstract class Stub extends Binder implements IPkgPredictor {
        public Stub() {
            attachInterface(this, "com.samsung.android.nextapp.IPkgPredictor");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
