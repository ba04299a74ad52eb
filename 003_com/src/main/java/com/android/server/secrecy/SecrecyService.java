package com.android.server.secrecy;

import android.content.Context;
import android.os.Binder;
import android.os.ServiceManager;
import android.util.Slog;

import com.android.server.secrecy.policy.util.ParamReader;

/**
 * Binder service "secrecy": at system ready it notes whether the device was flashed with an
 * internal (prototype) build, which the secrecy policies apply to.
 */
public class SecrecyService extends Binder {
    private static final String TAG = "SecrecyService";
    private final Context mContext;
    private boolean mFlashedInternal;

    public SecrecyService(Context context) {
        mContext = context;
    }

    public void publish(Context context) {
        ServiceManager.addService("secrecy", this);
    }

    public void systemReady() {
        mFlashedInternal = ParamReader.isFlashedInternal();
        Slog.i(TAG, "flashed internal: " + mFlashedInternal);
    }
}
