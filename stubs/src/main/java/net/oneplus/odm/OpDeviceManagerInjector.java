/*
 * Stand-in for the OEM device-data (usage telemetry) collector. Nothing is uploaded: each report is
 * written to the log under the tag "OpDeviceManagerInjector" as "<kind> <event> <data> <extra>".
 */
package net.oneplus.odm;

import android.content.Context;
import android.util.Slog;

import java.util.Map;

public class OpDeviceManagerInjector {
    private static final String TAG = "OpDeviceManagerInjector";
    private static final OpDeviceManagerInjector sInstance = new OpDeviceManagerInjector();

    public static OpDeviceManagerInjector getInstance() {
        return sInstance;
    }

    public void preserveOsData(Context context, String event, Map<String, String> data,
            Map<String, String> extra) {
        Slog.i(TAG, "os " + event + " " + data + " " + extra);
    }

    public void preserveAppData(Context context, String event, Map<String, String> data,
            Map<String, String> extra) {
        Slog.i(TAG, "app " + event + " " + data + " " + extra);
    }

    public void preserveAssistantData(Context context, int type) {
        Slog.i(TAG, "assistant " + type);
    }
}
