package com.android.server.am;

import android.content.pm.ApplicationInfo;
import android.content.pm.InstrumentationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.ArraySet;

/**
 * The AMS hooks do nothing or return a fixed value (no process start is reported); the su white
 * list keeps the packages added on the given handler's thread.
 */
public class HwActivityManagerService implements IHwActivityManagerService {
    private final ArraySet<String> mSuWhiteList = new ArraySet<>();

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
        handler.post(() -> {
            synchronized (mSuWhiteList) {
                mSuWhiteList.add(pkgName);
            }
        });
    }

    public void removePackageNameFromSuWhiteList(Handler handler, String pkgName) {
        handler.post(() -> {
            synchronized (mSuWhiteList) {
                mSuWhiteList.remove(pkgName);
            }
        });
    }

    public void clearSuWhiteList(Handler handler) {
        handler.post(() -> {
            synchronized (mSuWhiteList) {
                mSuWhiteList.clear();
            }
        });
    }

    /**
     * The white listed package names joined by ","; empty, never null, when the list is empty.
     */
    public String getAllPackageNamesOfSuWhiteList() {
        synchronized (mSuWhiteList) {
            return String.join(",", mSuWhiteList);
        }
    }

    public boolean isInWhiteList(String packageName) {
        synchronized (mSuWhiteList) {
            return mSuWhiteList.contains(packageName);
        }
    }
}
