/*
 * Stand-in for the OEM members of com.android.server.pm.PackageManagerService that the SEAMS code
 * uses (Android 15's class has neither getPackageManagerSEAMS() nor the public
 * getApplicationInfo(String, int, int)): the host's package manager with the SEAMS policy's view of
 * each app (seinfo, container space, apmWL) laid over it.
 */
package com.samsung.android.server.pm;

import android.app.AppGlobals;
import android.content.pm.ApplicationInfo;

public final class PackageManagerService {
    private static final PackageManagerService sInstance = new PackageManagerService();

    private PackageManagerService() {
    }

    public static PackageManagerService getService() {
        return sInstance;
    }

    public PackageManagerSEAMS getPackageManagerSEAMS() {
        return PackageManagerSEAMS.getInstance();
    }

    /** The installed app's info, its seinfo and OEM fields as the SEAMS policy gives them; null when not installed. */
    public SeamsApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            ApplicationInfo installed = AppGlobals.getPackageManager().getApplicationInfo(packageName, flags, userId);
            if (installed == null) {
                return null;
            }
            SeamsApplicationInfo ai = new SeamsApplicationInfo(installed);
            SeamsApplicationInfo policy = SELinuxMMAC.getApplicationInfo(packageName, null);
            if (!"default".equals(policy.seInfo)) {
                ai.seInfo = policy.seInfo;
            }
            ai.space = policy.space;
            ai.allowSpace = policy.allowSpace;
            ai.allowContainerSpace = policy.allowContainerSpace;
            ai.apmWL = policy.apmWL;
            return ai;
        } catch (Exception e) {
            return null;
        }
    }
}
