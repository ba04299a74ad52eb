package com.ixlalor.server.longshot;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.Slog;

import com.ixlalor.longshot.IOpLongScreenshotManager;

/**
 * Binder service "longshot": the long (scrolling) screenshot session. The screenshot app starts it
 * (takeLongshot); the window policy asks whether it runs, tells it the window layer to capture, and
 * stops it.
 */
public class OpLongScreenshotManagerService extends IOpLongScreenshotManager.Stub {
    private static final String TAG = "OpLongScreenshotManager";
    private static OpLongScreenshotManagerService sInstance;

    private boolean mLongshotMode;
    private IBinder mWindowToken;

    private OpLongScreenshotManagerService() {
    }

    public static synchronized OpLongScreenshotManagerService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpLongScreenshotManagerService();
        }
        return sInstance;
    }

    public void publish(Context context) {
        ServiceManager.addService("longshot", this);
    }

    @Override
    public synchronized void takeLongshot() {
        mLongshotMode = true;
        mWindowToken = null;
    }

    @Override
    public synchronized boolean isLongshotMode() {
        return mLongshotMode;
    }

    @Override
    public synchronized void stopLongshot(int reason) {
        Slog.i(TAG, "stop longshot, reason " + reason);
        mLongshotMode = false;
        mWindowToken = null;
    }

    @Override
    public synchronized void notifyWindowLayerChange(IBinder token) {
        mWindowToken = token;
    }
}
