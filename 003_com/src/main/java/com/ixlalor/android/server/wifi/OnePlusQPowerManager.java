/*
 * Decides whether QPower should be on for Wi-Fi and switches it through a system Wi-Fi manager
 * interface. Remote config sets a master switch, two mode flags and a package list, while Wi-Fi
 * connect/disconnect broadcasts, screen on/off broadcasts and foreground-package changes all feed
 * the same decision in updateLocked. The decision flags are guarded by mLock and the package list
 * by its own monitor, which is taken inside mLock when both are needed. updateLocked never calls
 * the hardware itself; it posts a single runnable to the background thread, and that runnable
 * changes the stored state only when the switch call succeeds. registerOnlineConfig must run once
 * with a context before config or broadcasts can arrive.
 */
package com.ixlalor.android.server.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.android.wifi.IOpWifiManager;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class is registered as a foreground-package listener only while the package list is
 * non-empty, as decided in updateListener.
 */
public class OnePlusQPowerManager implements OnePlusUtil.OnePlusFrontMonitor.FrontPackageListener {
    private static final String TAG = "OnePlusQPowerManager";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private final Object mLock = new Object();
    /**
     * Master switch. While it is false, updateLocked returns at once, so nothing new is scheduled.
     */
    private boolean mFeatureEnable = true;
    /**
     * Decides the outcome whenever the screen is off, and also when the screen is on but front-app
     * mode is off.
     */
    private boolean mTurnOnQPowerWhenScreenOff = true;
    private boolean mTurnOnQPowerWhenFrontApp = true;
    /**
     * Created lazily on the first getInstance call, with no locking around the check.
     */
    private static OnePlusQPowerManager sOnePlusQPowerManager = null;

    public static OnePlusQPowerManager getInstance() {
        if (sOnePlusQPowerManager == null) {
            sOnePlusQPowerManager = new OnePlusQPowerManager();
        }
        return sOnePlusQPowerManager;
    }

    private OnePlusQPowerManager() { }

    @Override
    public void frontPackageChanged(String packageName, int uid,
            int pid, String lpackageName, int luid,
            int lpid) {

        synchronized (mLock) {
            // The foreground package affects the decision only in front-app mode, so other changes
            // are ignored here.
            if (mTurnOnQPowerWhenFrontApp) {
                updateLocked(packageName);
            }
        }
    }

    private Context mContext = null;
    private ConfigObserver mConfigObserver;

    private MyConfigUpdater mConfigUpdater;

    public void registerOnlineConfig(Context context) {
        mContext = context;
        mConfigUpdater = new MyConfigUpdater();
        // Config updates are delivered through the shared background thread's handler.
        mConfigObserver = new ConfigObserver(mContext, BackgroundThread.getHandler(),
                mConfigUpdater, "QPower");
        mConfigObserver.register();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(mGeneralReceiver, intentFilter);
    }

    private class MyConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray cfg) {
            resolveConfigFromJSON(cfg);
            // Runs after parsing so that listener registration matches the list just loaded.
            updateListener();
        }
    }

    private void updateListener() {
        int size;
        synchronized (mLimitPkgList) {
            size = mLimitPkgList.size();
        }
        // With an empty list every front-app decision is false, so foreground changes are not
        // tracked.
        if (size > 0) {
            OnePlusUtil.OnePlusFrontMonitor.getInstance().registerFrontPackageListener(this);
        } else {
            OnePlusUtil.OnePlusFrontMonitor.getInstance().unregisterFrontPackageListener(this);
        }
    }

    private void resolveConfigFromJSON(JSONArray cfg) {
        if (cfg == null) {
            Slog.w(TAG, "config is null");
            return;
        }

        try {
            // Entries are applied in array order. An exception, such as a missing "name" key,
            // stops the loop at that entry, and earlier entries stay applied.
            for (int i = 0; i < cfg.length(); i++) {
                JSONObject jCfg = cfg.getJSONObject(i);
                if (jCfg.getString("name").equals("feature")) {
                    boolean enabled = Boolean.parseBoolean(jCfg.getString("value"));
                    updateFeature(enabled);
                }
                if (jCfg.getString("name").equals("feature_screenoff")) {
                    boolean featureTurnOnQPowerWhenScreenOff = Boolean.parseBoolean(jCfg.getString("value"));
                    // This check without mLock only skips no-op calls; the setter compares again
                    // under the lock.
                    if (featureTurnOnQPowerWhenScreenOff != mTurnOnQPowerWhenScreenOff) {
                        updateTurnOnQPowerWhenScreenOff(featureTurnOnQPowerWhenScreenOff);
                    }
                }
                if (jCfg.getString("name").equals("feature_frontapp")) {
                    boolean featureTurnOnQPowerWhenFrontApp = Boolean.parseBoolean(jCfg.getString("value"));
                    if (featureTurnOnQPowerWhenFrontApp != mTurnOnQPowerWhenFrontApp) {
                        updateTurnOnQPowerWhenFrontApp(featureTurnOnQPowerWhenFrontApp);
                    }
                }
                if (jCfg.getString("name").equals("list")) {
                    JSONArray features = jCfg.getJSONArray("value");
                    synchronized (mLimitPkgList) {
                        // The list is replaced, not merged, and duplicates are dropped, so
                        // ["a","a","b"] gives a size of 2.
                        mLimitPkgList.clear();
                        for (int j = 0; j < features.length(); j++) {
                            String content = features.getString(j);
                            if (!mLimitPkgList.contains(content)) {
                                mLimitPkgList.add(content);
                            }
                        }
                    }
                    Slog.d(TAG, "[OnlineConfig] update list success " + mLimitPkgList.size());
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, e.getMessage());
        }
    }

    private void updateFeature(boolean featureFlag) {
        String front = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName();
        synchronized (mLock) {
            if (featureFlag != mFeatureEnable) {
                mFeatureEnable = featureFlag;
                if (!mFeatureEnable) {
                    // The pending switch is dropped and a new one is posted only while QPower is
                    // on, so the runnable's flip turns it off. If QPower is already off, nothing
                    // is posted.
                    BackgroundThread.getHandler().removeCallbacks(updateQPowerStatusRunnable);
                    if (mQPowerEnabled) {
                        BackgroundThread.getHandler().post(updateQPowerStatusRunnable);
                    }
                } else {
                    // Re-enabling re-evaluates the current conditions immediately.
                    updateLocked(front);
                }
            }
        }
    }

    private void updateTurnOnQPowerWhenScreenOff(boolean featureTurnOnQPowerWhenScreenOff) {
        String front = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName();
        synchronized (mLock) {
            if (featureTurnOnQPowerWhenScreenOff != mTurnOnQPowerWhenScreenOff) {
                mTurnOnQPowerWhenScreenOff = featureTurnOnQPowerWhenScreenOff;
                updateLocked(front);
            }
        }
    }

    private void updateTurnOnQPowerWhenFrontApp(boolean featureTurnOnQPowerWhenFrontApp) {
        String front = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName();
        synchronized (mLock) {
            if (featureTurnOnQPowerWhenFrontApp != mTurnOnQPowerWhenFrontApp) {
                mTurnOnQPowerWhenFrontApp = featureTurnOnQPowerWhenFrontApp;
                updateLocked(front);
            }
        }
    }

    private IOpWifiManager opWifiManager = null;
    /**
     * This is the last state confirmed by setQPower, and only the runnable changes it.
     */
    private boolean mQPowerEnabled = false;
    private boolean mIsScreenOn = true;
    private boolean mIsWifiConnected = false;
    /**
     * Guarded by its own monitor rather than mLock, because config parsing writes it without
     * holding mLock.
     */
    private final ArrayList<String> mLimitPkgList = new ArrayList<String>();

    private BroadcastReceiver mGeneralReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Read before mLock: the front monitor calls frontPackageChanged with its own lock held.
            String front = OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName();
            synchronized (mLock) {
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mIsScreenOn = false;
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mIsScreenOn = true;
                } else if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    NetworkInfo info = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                    // Intermediate states such as CONNECTING leave mIsWifiConnected unchanged.
                    if (NetworkInfo.State.DISCONNECTED.equals(info.getState())) {
                        mIsWifiConnected = false;
                    } else if (NetworkInfo.State.CONNECTED.equals(info.getState())) {
                        mIsWifiConnected = true;
                    }
                }
                // Every handled action re-evaluates the state with the current foreground package.
                updateLocked(front);
            }
        }
    };

    /**
     * Callers must hold mLock. The method computes the desired state and, if it differs from
     * mQPowerEnabled, schedules a switch.
     */
    private void updateLocked(String curPkgName) {
        if (!mFeatureEnable) {
            return;
        }
        boolean enableQPower = mQPowerEnabled;
        // For example, with Wi-Fi connected, the screen on, front-app mode on and the current
        // package in the list, the result is true. With the screen off, the result equals
        // mTurnOnQPowerWhenScreenOff.
        if (!mIsWifiConnected) {
            enableQPower = false;
        } else if (mIsScreenOn && mTurnOnQPowerWhenFrontApp) {
            synchronized (mLimitPkgList) {
                // A null or unlisted package gives false.
                enableQPower = mLimitPkgList.contains(curPkgName);
            }
        } else {
            enableQPower = mTurnOnQPowerWhenScreenOff;
        }
        if (enableQPower != mQPowerEnabled) {
            if (DEBUG) {
                Slog.d(TAG, "update from " + mQPowerEnabled + " to "
                        + enableQPower + ", mIsWifiConnected=" + mIsWifiConnected + ", mIsScreenOn=" + mIsScreenOn);
            }
            // Removing before posting keeps at most one switch pending.
            BackgroundThread.getHandler().removeCallbacks(updateQPowerStatusRunnable);
            BackgroundThread.getHandler().post(updateQPowerStatusRunnable);
        }
    }

    /**
     * Runs on the background thread and holds mLock across the setQPower call, so no decision can
     * interleave with a switch.
     */
    final Runnable updateQPowerStatusRunnable = new Runnable () {
        @Override
        public void run() {
            synchronized (mLock) {
                long begin = System.currentTimeMillis();
                if (opWifiManager == null) {
                    // The interface is fetched once and cached. If it is unavailable, the method
                    // returns without changing any state.
                    opWifiManager = (IOpWifiManager)OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_WIFI_MANAGER);
                }
                if (opWifiManager == null) {
                    Slog.e(TAG, "Got a null OpWifiManager, is the system running?");
                    return;
                }
                // The call requests the opposite of the stored state rather than the value
                // updateLocked computed, and conditions are not re-checked here. The stored state
                // flips only on success, so a failed call leaves it unchanged until a later update
                // posts the runnable again.
                if (opWifiManager.setQPower(!mQPowerEnabled)) {
                    mQPowerEnabled = !mQPowerEnabled;
                } else {
                    Slog.e(TAG, "setQPower " + !mQPowerEnabled + " failed.");
                }
                if (DEBUG) {
                    // The elapsed time covers the interface lookup and the setQPower call.
                    Slog.d(TAG, "set QPower " + mQPowerEnabled + " took " + (System.currentTimeMillis() - begin) + "ms.");
                }
            }
        }
    };

}
