/*
 * Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector:
 * base of the Android preferences. The device ID is the "device_id" parameter; when it is unset,
 * one is made from the device's ANDROID_ID (or at random), in the form 00000000-00000000-XXXXXXXX-XXXXXXXX,
 * and stored.
 */
package com.android.com.digi.connector.android.preferences;

import android.content.Context;
import android.provider.Settings;

import com.android.com.digi.connector.core.preferences.IConnectorPreferences;

import java.util.Locale;
import java.util.UUID;

public abstract class DefaultAndroidConnectorPreferences implements IConnectorPreferences {
    private static final String PARAM_DEVICE_ID = "device_id";

    protected Context context;
    protected final Object myLock = new Object();

    public DefaultAndroidConnectorPreferences(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String getDeviceID() {
        synchronized (myLock) {
            String id = readParameter(PARAM_DEVICE_ID);
            if (id == null || id.isEmpty()) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                long value = androidId != null ? Long.parseUnsignedLong(androidId, 16)
                        : UUID.randomUUID().getLeastSignificantBits();
                String hex = String.format(Locale.US, "%016X", value);
                id = "00000000-00000000-" + hex.substring(0, 8) + "-" + hex.substring(8);
                writeParameter(PARAM_DEVICE_ID, id);
            }
            return id;
        }
    }
}
