package com.android.server;

import android.content.Context;
import android.os.Binder;
import android.os.ServiceManager;
import android.util.Slog;

/** Binder service "oneplus_nfc": the OEM NFC service's front, published at start and run when the system runs. */
public class OnePlusNfcService extends Binder {
    private final Context mContext;

    public OnePlusNfcService(Context context) {
        mContext = context;
    }

    public void publish(Context context) {
        ServiceManager.addService("oneplus_nfc", this);
    }

    public void systemRunning() {
        Slog.i("OnePlusNfcService", "system running");
    }
}
