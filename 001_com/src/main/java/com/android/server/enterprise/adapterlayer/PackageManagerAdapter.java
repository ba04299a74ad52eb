package com.android.server.enterprise.adapterlayer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/** The package manager as the policy services ask it, for a given user. */
public class PackageManagerAdapter {
    private static PackageManagerAdapter sInstance;
    private final PackageManager mPm;

    private PackageManagerAdapter(Context context) {
        mPm = context.getPackageManager();
    }

    public static synchronized PackageManagerAdapter getInstance(Context context) {
        if (sInstance == null || sInstance.mPm != context.getPackageManager()) {
            sInstance = new PackageManagerAdapter(context);
        }
        return sInstance;
    }

    public List<ApplicationInfo> getInstalledApplications(int flags, int userId) {
        return mPm.getInstalledApplicationsAsUser(flags, userId);
    }

    /** The package's info in the user, or null when it is not installed there. */
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            return mPm.getPackageInfoAsUser(packageName, flags, userId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
