package com.android.server.am;

import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.os.Handler;
import android.os.Message;

/**
 * Every hook either does nothing or returns a fixed value: no process start is reported and no
 * package is ever in the white list.
 */
public class HwActivityManagerService implements IHwActivityManagerService {
    public void resumeTopActivityUncheckedLocked(boolean hasPausingActs, ActivityRecord prev) {
    }

    public void resumeTopActivityInnerLocked(ActivityRecord prev) {
    }

    public void forceStopPackageLocked(int uid) {
    }

    public void updateOomAdjLocked() {
    }

    public boolean startProcessLocked(ProcessRecord app) {
        return false;
    }

    public void startInstrumentation(ApplicationInfo app, InstrumentationInfo instr) {
    }

    public void handleAppDiedLocked(ProcessRecord app) {
    }

    protected HwActivityManagerService(ActivityManagerService am) {
    }

    public void start(Handler handler) {
    }

    public void handleMessage(Message msg) {
    }

    public void addPackageNameToSuWhiteList(Handler handler, String pkgName) {
    }

    public void removePackageNameFromSuWhiteList(Handler handler, String pkgName) {
    }

    public void clearSuWhiteList(Handler handler) {
    }

    /**
     * Empty string, never null, for every call.
     */
    public String getAllPackageNamesOfSuWhiteList() {
        return "";
    }

    /**
     * False for any package name, null included.
     */
    public boolean isInWhiteList(String packageName) {
        return false;
    }
}
