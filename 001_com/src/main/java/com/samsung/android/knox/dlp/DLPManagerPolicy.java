package com.samsung.android.knox.dlp;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;

/**
 * Client of the enterprise DLP policy service ("enterprise_dlp_service") for one caller: reads the
 * DLP configuration that applies to it. A missing service or a failed call gives null.
 */
public class DLPManagerPolicy {
    private static final String TAG = "DLPManagerPolicy";

    private final ContextInfo mContextInfo;

    public DLPManagerPolicy(ContextInfo contextInfo) {
        this.mContextInfo = contextInfo;
    }

    /** The policy of the calling process's own uid. */
    public static DLPManagerPolicy getInstance(Context context) {
        return new DLPManagerPolicy(new ContextInfo(Process.myUid()));
    }

    public Bundle getDLPConfig() {
        IDLPManagerPolicy service = IDLPManagerPolicy.Stub.asInterface(ServiceManager.getService("enterprise_dlp_service"));
        if (service == null) {
            return null;
        }
        try {
            return service.getDLPConfig(mContextInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "getDLPConfig failed", e);
            return null;
        }
    }
}
