/*
 * Stand-in for the knox SDK's com.samsung.android.knox.seams.SEAMSPolicy: the client of the
 * "SEAMService" binder (ISEAMS) for the calls the service side makes back into it, and the SDK's
 * debug switch (on for debuggable builds).
 */
package com.samsung.android.knox.seams;

import android.content.Context;
import android.os.Build;
import android.os.ServiceManager;

public class SEAMSPolicy {
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /** Error: no SEAMS service. */
    public static final int ERROR_UNKNOWN = -1;

    private SEAMSPolicy() {
    }

    public static SEAMSPolicy getInstance(Context context) {
        return new SEAMSPolicy();
    }

    private static ISEAMS service() {
        return ISEAMS.Stub.asInterface(ServiceManager.getService("SEAMService"));
    }

    public int relabelAppDir(String packageName) {
        ISEAMS s = service();
        return s == null ? ERROR_UNKNOWN : s.relabelAppDir(packageName);
    }

    public int setSEContainerClipboardMode(int containerID, int mode) {
        ISEAMS s = service();
        return s == null ? ERROR_UNKNOWN : s.setSEContainerClipboardMode(containerID, mode);
    }

    public int getSEContainerClipboardMode(int containerID) {
        ISEAMS s = service();
        return s == null ? ERROR_UNKNOWN : s.getSEContainerClipboardMode(containerID);
    }
}
