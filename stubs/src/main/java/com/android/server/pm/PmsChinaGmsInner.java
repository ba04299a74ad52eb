/*
 * Stand-in for the OEM inner class PackageManagerService.PmsChinaGmsInner: sets the enabled state of
 * packages for a user (through the system process's package manager for that user) and finishes a
 * batch.
 */
package com.android.server.pm;

import android.app.ActivityThread;
import android.os.UserHandle;
import android.util.Slog;

public class PmsChinaGmsInner {
    private static final String TAG = "PmsChinaGmsInner";
    private int mChanged;

    public void setPackageState(String packageName, int state, int userId) {
        try {
            ActivityThread.currentApplication().createContextAsUser(UserHandle.of(userId), 0)
                    .getPackageManager().setApplicationEnabledSetting(packageName, state, 0);
            mChanged++;
        } catch (IllegalArgumentException e) {
            Slog.w(TAG, "no package " + packageName + ": " + e);
        }
    }

    public void finishSettingGMSPkgsState() {
        Slog.i(TAG, mChanged + " package states set");
        mChanged = 0;
    }
}
