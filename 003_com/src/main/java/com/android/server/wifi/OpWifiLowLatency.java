/*
 * Holds a low-latency Wi-Fi lock exactly while Wi-Fi is connected and the system setting
 * "game_mode_status" equals 1, and releases it otherwise. A network-state broadcast updates the
 * connection flag and a content observer updates the game-mode value. Each then calls the
 * synchronized setLowLatencyStatus with both current values. A Wi-Fi config store listener toggles
 * the detailed debug logging.
 */
package com.android.server.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

public class OpWifiLowLatency {
    private final String TAG = "OpWifiLowLatency";

    /**
     * Static and set only by enableVerboseLogging; it gates only the detailed debug lines, while
     * the enable and disable messages are logged regardless.
     */
    private static boolean mDebug = false;

    private Context mContext;
    private WifiManager mWifiManager;
    private static WifiManager.WifiLock mWifiLock;
    private NetworkInfo mNetworkInfo = null;
    /**
     * Raw setting value; only 1 means game mode, so 0 or any other number leaves the lock
     * released.
     */
    private int mGameModeStarted = 0;
    private boolean mIsWifiConnected = false;

    private Handler mHandler;
    private WifiSettingsConfigStore mSettingsConfigStore;
    private WifiInjector mWifiInjector;

    public OpWifiLowLatency(Context context) {
        mContext = context;
        mWifiInjector = WifiInjector.getInstance();
        mSettingsConfigStore = mWifiInjector.getSettingsConfigStore();

        mWifiManager = mContext.getSystemService(WifiManager.class);
        mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, TAG);
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // The observer and config listener run on this thread, while a receiver registered without
        // a handler runs on the main thread.
        mHandler = new Handler(handlerThread.getLooper());

        registerIntentReceiver();
        registerSettingsCallbacks();
        boolean enable = mSettingsConfigStore.get(WifiSettingsConfigStore.WIFI_VERBOSE_LOGGING_ENABLED);
        enableVerboseLogging(enable);

        // Read after the callbacks are registered but with no status call, so the lock is first
        // decided by the next broadcast or setting change.
        mGameModeStarted = Settings.System.getInt(mContext.getContentResolver(), "game_mode_status", 0);
        if (mDebug) {
            Log.d(TAG, "init OpWifiLowLatency");
        }
    }

    private void registerIntentReceiver() {
        mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // A missing network-info extra counts as disconnected.
                    if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                        mIsWifiConnected = false;
                    } else {
                        mIsWifiConnected = true;
                    }
                    setLowLatencyStatus(mIsWifiConnected, mGameModeStarted == 1);
                }
            }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private void registerSettingsCallbacks() {
        mContext.getContentResolver().registerContentObserver(
            Settings.System.getUriFor("game_mode_status"), true, new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    mGameModeStarted = 
                        Settings.System.getInt(mContext.getContentResolver(), "game_mode_status", 0);
                    setLowLatencyStatus(mIsWifiConnected, mGameModeStarted == 1);
                }
            });

        mSettingsConfigStore.registerChangeListener(
            WifiSettingsConfigStore.WIFI_VERBOSE_LOGGING_ENABLED,
            (key, newValue) -> {
                enableVerboseLogging(newValue);
            }, mHandler);
    }

    /**
     * Synchronized because callers run on both the main thread and the handler thread.
     */
    private synchronized void setLowLatencyStatus(boolean wifiConnected, boolean gameModeStarted) {
        if (mDebug) {
            Log.d(TAG, "wifiConnected = " + wifiConnected + ", gameModeStarted = " + gameModeStarted);
        }
        if (wifiConnected && gameModeStarted) {
            // Wi-Fi locks are reference-counted by default, so the isHeld checks keep at most one
            // hold and make repeated calls harmless.
            if (!mWifiLock.isHeld()) {
                mWifiLock.acquire();
                Log.d(TAG, "enable LLM on wifi");
            }
        } else {
            // For example, connected with game mode 1 acquires the lock; the setting then changing
            // to 0 releases it here.
            if (mWifiLock.isHeld()) {
                mWifiLock.release();
                Log.d(TAG, "disable LLM on wifi");
            }
        }
    }

    private void enableVerboseLogging(boolean enable) {
        mDebug = enable;
    }

}
