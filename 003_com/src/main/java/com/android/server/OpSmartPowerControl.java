/*
 * Answers per-package and per-appId optimisation questions by asking the device-idle service, and
 * asks the package manager for app flags and the installed list. isOptApp negates
 * isWhitelistedApp, and isSmartOptApp narrows that to non-system apps. getOptAppIds and
 * getNotOptAppIds split the installed apps between the two sides, and shellCommand and
 * dumpDeepCleanWhitelist print this state.
 */
package com.android.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IDeviceIdleController;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.IntArray;
import android.util.Slog;

import java.io.PrintWriter;
import java.util.List;

/**
 * Battery optimisation of apps as the power policies see it: an app is not optimised while it is on
 * the device-idle power-save whitelist, optimised otherwise; an optimised app that is not a system
 * app is left to the system's own (smart) control.
 */
public class OpSmartPowerControl {
    private static final String TAG = "OpSmartPowerControl";
    private static OpSmartPowerControl sInstance;

    private final Context mContext;
    private boolean mBootCompleted;

    private OpSmartPowerControl(Context context) {
        mContext = context;
    }

    /**
     * Created once, lazily; the context from the first call is kept and later contexts are
     * ignored.
     */
    public static synchronized OpSmartPowerControl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpSmartPowerControl(context);
        }
        return sInstance;
    }

    public void onBootComplete() {
        // mBootCompleted is read only by shellCommand, for display.
        mBootCompleted = true;
    }

    /** Whether the app is kept out of battery optimisation. */
    public boolean isWhitelistedApp(String packageName) {
        // The device-idle binder is fetched again on every call.
        IDeviceIdleController idle = IDeviceIdleController.Stub.asInterface(
                ServiceManager.getService(Context.DEVICE_IDLE_CONTROLLER));
        try {
            // A missing service and a failed call both yield false, so such an app counts as
            // optimised.
            return idle != null && idle.isPowerSaveWhitelistApp(packageName);
        } catch (RemoteException e) {
            Slog.w(TAG, "deviceidle: " + e);
            return false;
        }
    }

    public boolean isOptApp(String packageName) {
        return !isWhitelistedApp(packageName);
    }

    public boolean isSmartOptApp(String packageName) {
        ApplicationInfo info = getApp(packageName);
        // An unknown package gives no ApplicationInfo, so it is never a smart-opt app.
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && isOptApp(packageName);
    }

    public int[] getOptAppIds() {
        return appIds(true);
    }

    public int[] getNotOptAppIds() {
        return appIds(false);
    }

    public void shellCommand(PrintWriter pw) {
        pw.println("bootCompleted=" + mBootCompleted);
        pw.println("optimized app ids: " + java.util.Arrays.toString(getOptAppIds()));
        pw.println("not optimized app ids: " + java.util.Arrays.toString(getNotOptAppIds()));
    }

    public void dumpDeepCleanWhitelist(PrintWriter pw) {
        pw.println("deep clean whitelist: " + DeepCleanWhitelist.getOnlineWhitelist());
    }

    private ApplicationInfo getApp(String packageName) {
        try {
            return mContext.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks the installed apps, making one device-idle query per package, and keeps the
     * user-independent appId of those on the requested side. Packages that share a uid add it only
     * once. For example, uid 1010123 (user 10) gives appId 10123.
     */
    private int[] appIds(boolean optimized) {
        IntArray ids = new IntArray();
        List<ApplicationInfo> apps = mContext.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            int appId = UserHandle.getAppId(app.uid);
            if (isOptApp(app.packageName) == optimized && ids.indexOf(appId) < 0) {
                ids.add(appId);
            }
        }
        return ids.toArray();
    }
}
