/*
 * Decides whether the device counts as being in debug mode by combining a system property, a
 * log-config file, a logcat setting from DbgConfig and a project config item. getDebugMode makes a
 * first pass that sorts the device into debug, non-debug or unknown, and then a second pass based
 * on fuse and test state that can flip that result. The small getters only read these sources and
 * are re-queried on every call, so nothing is cached between calls.
 */
package com.ralneza.Utils;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class DebugMode {

	public final boolean DBG = PwlConst.DEBUG.DBG;
	public static final int DEBUG_MODE = 1;
    public static final int NON_DEBUG_MODE = 0;
    private static final String TAG = "DebugMode";
	public static final int UNKNOWN_MODE = -1;

    /**
     * An unset or unparsable property yields -1, which matches none of the values 0, 1 or 2 that
     * getDebugMode tests for.
     */
    public int getDBGCfgTool() {
        return SystemProperties.getInt("ro.config.dbgcfgtool_config", -1);
    }

    public int getDebugMode() {
        int mode = NON_DEBUG_MODE;
        boolean isTest = false;
        final DbgConfig dbgConfig = DbgConfig.getInstance();

        // Any one of these sources forces DEBUG_MODE, and the checks stop at the first one that
        // holds.
        if ((getDBGCfgTool() == 0) || (getDBGCfgTool() == 1) || logConfigExist() || dbgConfig.isLogcatMainOn()) {  
            mode = DEBUG_MODE;
        } else if ("true".equals(getShipping()) || (getDBGCfgTool() == 2 && !logConfigExist() && !dbgConfig.isLogcatMainOn()) 
                || !isDBGCfgExist()) { 
            // A property that is absent makes isDBGCfgExist false, so an unconfigured device lands
            // here even if the shipping value is not "true".
            mode = NON_DEBUG_MODE;
        } else {
            // This is reached, for example, when the property is "5" and the shipping value is not
            // "true": the device is neither debug nor non-debug.
            isTest = true;
            mode = UNKNOWN_MODE;
        }

        // isTest makes the unknown case log even when DBG is off.
        if (DBG || isTest) {
            Log.i(TAG, "mode = " + stateToString(mode) +  ",getDBGCfgTool()=" + getDBGCfgTool() + ",getShipping()=" + getShipping() 
                + ",logConfigExist()=" + logConfigExist() + ",dbgConfig.isLogcatMainOn()=" + dbgConfig.isLogcatMainOn());
        }
        
        final boolean isFused = PwlUtils.isDeviceFused();
        // On fused or test-mode devices, debug mode stays only with the debug tool installed and MTKLogger absent
        if (mode == DEBUG_MODE) {
            if (isFused || PwlUtils.isTestMode()) {
                if (!PwlUtils.isDbgtoolInstalled() || PwlUtils.isMTKLoggerInstalled()) {
                    mode = NON_DEBUG_MODE;
                }
            }
        } else if (mode == NON_DEBUG_MODE) {
            // A non-debug result is promoted to debug on devices that are neither fused nor in
            // test mode, so shipping "true" still yields DEBUG_MODE there; UNKNOWN_MODE falls
            // through both branches and is returned unchanged.
            if (!isFused && !PwlUtils.isTestMode()) {
                mode = DEBUG_MODE;
            }
        }
        
        if (DBG) {
            Log.i(TAG, "mode = " + mode);
            Log.i(TAG, "isFused = " + isFused);
            Log.i(TAG, "PwlUtils.isDbgtoolInstalled() = " + PwlUtils.isDbgtoolInstalled());
            Log.i(TAG, "PwlUtils.isMTKLoggerInstalled() = " + PwlUtils.isMTKLoggerInstalled());            
        }
        
        return mode;
    }

    public String getShipping() {
        // getDebugMode compares the result against the string "true", so any other value, null
        // included, does not count as shipping.
        return ProjectConfigManager.getInstance().GetItemValueByConfigList(21);
    }

    public boolean isDBGCfgExist() {
        return !TextUtils.isEmpty(SystemProperties.get("ro.config.dbgcfgtool_config", ""));
    }

    public boolean logConfigExist() {
        // With program.root unset the path becomes "/data/logs/LogConfig".
        return new File(System.getProperty("program.root", "") + "/data/logs/LogConfig").exists();
    }

    public String stateToString(int state) {
        switch (state) {
            case DEBUG_MODE:
                return "DEBUG_MODE";
            case NON_DEBUG_MODE:
                return "NON_DEBUG_MODE";
            case UNKNOWN_MODE:
                return "UNKNOWN_MODE";
            default:
                // Values outside the three constants print as the bare number, for example 5
                // becomes "5".
                return Integer.toString(state);
        }
    }
}
