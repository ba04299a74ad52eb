/*
 * Switches a touch-panel game mode on and off as an OIMC remote action tied to the "GameMode"
 * rule. onStart writes "1" to a proc file and then, as a separate step, sets a vendor system
 * property to "1". onStop writes "0" back to whichever of the two it actually set. Two package
 * lists let the foreground app opt out of either switch; they are filled from online JSON config
 * by a ConfigObserver registered in initOnlineConfig. The singleton keeps its enable flags and
 * mSetted/mAffinitySetted under mLock, so onStop and config changes undo only what onStart
 * applied.
 */
package com.ixlalor.android.server.scene;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;
import com.android.server.OnePlusUtil;
import com.ixlalor.config.ConfigObserver;
import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.server.OIMCManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OemSceneTouchPanelController extends IOIMCRemoteAction.Stub {


    public static final String TAG = "TouchPanelController";

    public static boolean mDebug = Build.IS_DEBUGGABLE;

    public static final boolean IN_USING = OpFeatures.isSupport(new int[] { 267 });
    private final String mCallRateSwitchPath = "/proc/touchpanel/game_switch_enable";
    private final String mAffinitySwitchProp = "vendor.sys.op.game";
    /**
     * mEnable decides whether the function rule is registered with OIMCManager; mAffinityEnable
     * gates only the property step in onStart and onStop.
     */
    private boolean mEnable = true;
    private boolean mAffinityEnable = true;
    private Object mLock = new Object();
    /**
     * These record whether the last onStart succeeded in setting the file or the property, so
     * onStop writes "0" only for what was actually turned on.
     */
    private boolean mSetted = false;
    private boolean mAffinitySetted = false;
    /**
     * These are filled from the "skip" and "affinity" config entries. Each list is locked on
     * itself, separately from mLock.
     */
    private ArrayList<String> mBlackPkgList = new ArrayList<String>();
    private ArrayList<String> mAffinityBlackPkgList = new ArrayList<String>();
    private ConfigObserver mTpConfigUpdater;
    private Context mContext = null;
    
    public static final OIMCRule RULE_TOUCH_PANEL_CONTROLLER = new OIMCRule(TAG, 1,
            new String[] { "GameMode" }, 0);
    public static OemSceneTouchPanelController sInstance = null;

    public static synchronized OemSceneTouchPanelController getInstance() {
        if (sInstance == null) {
            sInstance = new OemSceneTouchPanelController();
        }
        return sInstance;
    }

    private OemSceneTouchPanelController() {
    }

    /**
     * Registers the rule only while mEnable is true; later flips go through updateEnable, which
     * adds or removes it.
     */
    public void updateFunctionRule() {
        if (mEnable) {
            OIMCManager.addFuncRule(RULE_TOUCH_PANEL_CONTROLLER, -2);
        }
    }

    @Override
    public int onStart(String[] args) {
        // If the foreground package is in the skip list, neither switch is touched and mSetted
        // keeps its previous value.
        synchronized (mBlackPkgList) {
            if (mBlackPkgList.contains(OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName())) {
                return 0;
            }
        }
        synchronized (mLock) {
            // mSetted takes echo's result, so a missing proc file leaves it false and onStop will
            // not write "0".
            mSetted = echo(mCallRateSwitchPath, "1");
        }
        //affinity
        if (!mAffinityEnable) {
            return 0;
        }
        // A package in this list still gets the proc switch but not the property; a package in the
        // skip list gets neither.
        synchronized (mAffinityBlackPkgList) {
            if (mAffinityBlackPkgList.contains(OnePlusUtil.OnePlusFrontMonitor.getInstance().getFrontPackageName())) {
                return 0;
            }
        }
        synchronized (mLock) {
            // mAffinityEnable is read again under mLock because updateAffinityEnable may have
            // changed it since the unlocked check above.
            if (mAffinityEnable) {
                mAffinitySetted = setPropValue(mAffinitySwitchProp, "1");
            }
        }
        return 0;
    }

    @Override
    public int onStop(String[] args) {
        synchronized (mLock) {
            if (mSetted) {
                echo(mCallRateSwitchPath, "0");
                mSetted = false;
            }
            // Both flags are required. If affinity was disabled after being set,
            // updateAffinityEnable has already written "0", so onStop leaves the property alone.
            if (mAffinitySetted && mAffinityEnable) {
                setPropValue(mAffinitySwitchProp, "0");
                mAffinitySetted = false;
            }
        }
        return 0;
    }

    @Override
    public int onConfig(String config) {
        return 0;
    }

    /**
     * Returns early when the value is unchanged, so repeated "enable" entries do not add or remove
     * the rule twice.
     */
    private void updateEnable(boolean enable) {
        if (mEnable == enable)
            return;
        mEnable = enable;
        if (mEnable) {
            OIMCManager.addFuncRule(RULE_TOUCH_PANEL_CONTROLLER, -2);
        } else {
            OIMCManager.removeFuncRule(RULE_TOUCH_PANEL_CONTROLLER, -2);
        }
    }

    private void updateAffinityEnable(boolean enable) {
        synchronized (mLock) {
            // Only the change from enabled to disabled, while the property is set, writes "0";
            // mAffinitySetted is left as is. Enabling never writes "1" here; that waits for the
            // next onStart.
            if ((mAffinityEnable == true)&&(enable==false)&&mAffinitySetted) {
                setPropValue(mAffinitySwitchProp, "0");
            }
            mAffinityEnable = enable;
        }
    }
    
    /**
     * Returns false only if SystemProperties.set throws.
     */
    private boolean setPropValue(String pro, String value){
        boolean flag = true;
        try {
            SystemProperties.set(pro, value);
        } catch (Exception e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Writes the string's bytes to the device-mapped path and never creates the file. Returns
     * false if the file does not exist, if the write throws, or if closing throws. The early
     * return for a missing file still runs the finally block, with fos null.
     */
    private boolean echo(String path, String value) {
        FileOutputStream fos = null;
        File file = null;
        boolean ret = true;
        try {
            file = new File(onDevice(path));
            if (file.exists()) {
                fos = new FileOutputStream(onDevice(path));
                byte[] statebuffer = value.getBytes();
                fos.write(statebuffer);
                if (mDebug) {
                    Slog.d(TAG, "echo path = " + path + ", " + value);
                }
            } else {
                Slog.e(TAG, "Exception : file not exits :" + path);
                return false;
            }
        } catch (IOException ex) {
            Slog.e(TAG, "echo failed : path=" + path + ",ex->" + ex.getMessage());
            ret = false;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                    fos = null;
                }
            } catch (IOException ex) {
                Slog.e(TAG, "IO close failed : path=" + path + ",ex->" + ex.getMessage());
                ret = false;
            }
        }
        return ret;
    }
    
    /**
     * Passes each ConfigObserver callback on to resolveConfigFromJSON of this singleton.
     */
    private class TpConfigUpdater implements ConfigObserver.ConfigUpdater {

        @Override
        public void updateConfig(JSONArray jsonArray) {
            resolveConfigFromJSON(jsonArray);
        }
    }
    
    /**
     * Until this runs, the defaults apply: both switches enabled and both lists empty. The
     * observer is given the background thread handler.
     */
    public void initOnlineConfig(Context context) {
        mContext = context;
        mTpConfigUpdater = new ConfigObserver(mContext, BackgroundThread.getHandler(), new TpConfigUpdater(), TAG);
        mTpConfigUpdater.register();
    }
    
    /**
     * Processes each {name, value} entry in order. One "enable" entry sets both mEnable and
     * mAffinityEnable from the same value. A "skip" or "affinity" entry replaces its whole list
     * and drops duplicates, so ["a","b","a"] becomes [a, b]. Any exception, such as an entry
     * without "name", stops the loop, and changes from earlier entries stay applied.
     */
    private void resolveConfigFromJSON(JSONArray jsonArray) {
        Slog.d(TAG, "resolveConfigFromJSON " + jsonArray);
        if (jsonArray == null) {
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject config = jsonArray.getJSONObject(i);
                if (config.getString("name").equals("enable")) {
                    String enable = config.getString("value");
                    updateEnable(Boolean.parseBoolean(enable));
                    Slog.v(TAG, "[OnlineConfig] enable: " + enable);
                }
                if (config.getString("name").equals("skip")) {
                    JSONArray jArray = config.getJSONArray("value");
                    synchronized (mBlackPkgList) {
                        mBlackPkgList.clear();
                        for (int j = 0; j < jArray.length(); j++) {
                            String value = jArray.getString(j);
                            if (!mBlackPkgList.contains(value)) {
                                mBlackPkgList.add(value);
                            }
                        }
                    }
                    Slog.v(TAG, "[OnlineConfig] update mBlackPkgList: " + mBlackPkgList);
                }
                if (config.getString("name").equals("enable")) {
                    String enable = config.getString("value");
                    updateAffinityEnable(Boolean.parseBoolean(enable));
                    Slog.v(TAG, "[OnlineConfig] affinity: " + enable);
                }
                if (config.getString("name").equals("affinity")) {
                    JSONArray jArray = config.getJSONArray("value");
                    synchronized (mAffinityBlackPkgList) {
                        mAffinityBlackPkgList.clear();
                        for (int j = 0; j < jArray.length(); j++) {
                            String value = jArray.getString(j);
                            if (!mAffinityBlackPkgList.contains(value)) {
                                mAffinityBlackPkgList.add(value);
                            }
                        }
                    }
                    Slog.v(TAG, "[OnlineConfig] update mAffinityBlackPkgList: " + mAffinityBlackPkgList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
