package com.ralneza.PowerMonitor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/** Started by the upload agent once it has taken over the power log files of an upload. */
public class UploadAgentService extends Service {
    private static final String TAG = "UploadAgentService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i(TAG, "upload handed over: " + intent.getStringExtra("label")
                    + ", emergency " + intent.getBooleanExtra("emergency", false));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
