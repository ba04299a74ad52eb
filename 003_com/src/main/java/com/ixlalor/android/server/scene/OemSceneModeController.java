/*
 * Holds the scene state in a single instance made by getInstance. bootComplete loads the
 * reading-mode app list from online config and creates the game-mode panel. startMonitor and
 * stopMonitor follow reading_mode_status into a static copy that getReadModeManualState reads.
 * startMonitorPassive and stopMonitorPassive follow game_mode_status and show or hide the panel.
 * Both observers run on the main looper.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;

import com.ixlalor.config.ConfigGrabber;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The scene engine of the system server. While it monitors (from boot complete) it follows the
 * reading-mode switch ("reading_mode_status": 1 reading, 2 colour reading, 0 off) that the read-mode
 * offer of the window manager consults; while the keyguard is away it also follows game mode
 * ("game_mode_status" 1/0) and shows or hides the game-mode panel.
 */
public class OemSceneModeController {
    private static final String TAG = "OemSceneModeController";

    public static final boolean IS_COLOR_READ_MODE_ENABLED = OpFeatures.isSupport(new int[] {24});
    /** How long an app listed for reading mode runs before reading mode is offered for it (ms). */
    public static final long READ_MODE_NOTIFICATION_DURATION = 60 * 1000;
    /** Apps for which reading mode is offered, from the online config "ReadModeAppList". */
    public static final List<String> sReadModeAppdList = new ArrayList<>();
    public static String sLastEvaluatePackage;
    public static int sNextRequestCode;

    /**
     * The observer writes this on the main thread, while the static getter may read it from other
     * threads, hence volatile. It stays 0 until the first startMonitor, and it keeps its last
     * value after stopMonitor.
     */
    private static volatile int sReadModeManualState;
    private static OemSceneModeController sInstance;

    private final Context mContext;
    private final Handler mHandler;
    private OemSceneGameModePanel mGameModePanel;

    private final ContentObserver mReadModeObserver;
    private final ContentObserver mGameModeObserver;
    private boolean mMonitoring;
    private boolean mMonitoringPassive;

    private OemSceneModeController(Context context) {
        mContext = context;
        // Both observers and the game-mode panel get this main-looper handler, so their callbacks
        // run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        mReadModeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                sReadModeManualState = Settings.System.getInt(mContext.getContentResolver(),
                        "reading_mode_status", 0);
            }
        };
        mGameModeObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                updateGameMode();
            }
        };
    }

    /**
     * Only the first caller's Context is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static synchronized OemSceneModeController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneModeController(context);
        }
        return sInstance;
    }

    /**
     * 1 (reading) and 2 (colour reading) count as on; 0 and any other value count as off.
     */
    public static boolean isReadModeOn(int state) {
        return state == 1 || state == 2;
    }

    public static int getReadModeManualState() {
        return sReadModeManualState;
    }

    /** Loads the apps offered reading mode and makes the game-mode panel. */
    public void bootComplete() {
        // grabConfig may return null, and the loop condition then skips the list, leaving it
        // empty.
        JSONArray apps = new ConfigGrabber(mContext, "ReadModeAppList").grabConfig();
        // The list is public and static, so it is locked while being rebuilt; readers that take
        // the same lock never see it half filled.
        synchronized (sReadModeAppdList) {
            sReadModeAppdList.clear();
            for (int i = 0; apps != null && i < apps.length(); i++) {
                // Entries that are not objects are skipped, and so are objects whose "name" is
                // missing (optString gives "") or empty; for [{"name":"a"},{},5] only "a" is
                // added.
                String pkg = apps.optJSONObject(i) != null ? apps.optJSONObject(i).optString("name") : null;
                if (pkg != null && !pkg.isEmpty()) {
                    sReadModeAppdList.add(pkg);
                }
            }
        }
        // A repeated call rebuilds the list but keeps the existing panel.
        if (mGameModePanel == null) {
            mGameModePanel = new OemSceneGameModePanel(mContext, mHandler);
        }
    }

    public void shutdown() {
        if (mGameModePanel != null) {
            mGameModePanel.hide();
        }
    }

    public void startMonitor() {
        // This guard keeps repeated calls from registering the observer twice.
        if (mMonitoring) {
            return;
        }
        mMonitoring = true;
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("reading_mode_status"), false, mReadModeObserver);
        // A content observer fires only on later changes, so the current value is read once right
        // away.
        mReadModeObserver.onChange(false);
    }

    public void stopMonitor() {
        if (mMonitoring) {
            mMonitoring = false;
            mContext.getContentResolver().unregisterContentObserver(mReadModeObserver);
        }
    }

    public void startMonitorPassive() {
        if (mMonitoringPassive) {
            return;
        }
        mMonitoringPassive = true;
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("game_mode_status"), false, mGameModeObserver);
        // Reads the current game mode at once so the panel matches the setting before any change
        // arrives.
        updateGameMode();
    }

    public void stopMonitorPassive() {
        if (mMonitoringPassive) {
            mMonitoringPassive = false;
            mContext.getContentResolver().unregisterContentObserver(mGameModeObserver);
            // Hides the panel on stop, so it does not stay up once game mode is no longer
            // followed.
            if (mGameModePanel != null) {
                mGameModePanel.hide();
            }
        }
    }

    private void updateGameMode() {
        // Until bootComplete creates the panel, updates are dropped; a game mode already on is
        // shown only on the next change of the setting.
        if (mGameModePanel == null) {
            return;
        }
        // Only the value 1 turns game mode on; a missing setting reads as 0, and any other value
        // counts as off.
        boolean on = Settings.System.getInt(mContext.getContentResolver(), "game_mode_status", 0) == 1;
        Slog.d(TAG, "game mode " + on);
        if (on) {
            mGameModePanel.show();
        } else {
            mGameModePanel.hide();
        }
    }
}
