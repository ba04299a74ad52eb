/*
 * Stand-in for the OEM inner class PackageManagerService.PmsChinaGmsInner: sets the enabled state of
 * packages for a user (through the package manager's binder, as the system) and finishes a batch.
 */
package com.android.server.pm;

import android.app.AppGlobals;
import android.os.RemoteException;
import android.util.Slog;

public class PmsChinaGmsInner {
    private static final String TAG = "PmsChinaGmsInner";
    private int mChanged;

    public void setPackageState(String packageName, int state, int userId) {
        try {
            AppGlobals.getPackageManager().setApplicationEnabledSetting(packageName, state, 0, userId, "android");
            mChanged++;
        } catch (RemoteException | IllegalArgumentException e) {
            Slog.w(TAG, "no package " + packageName + ": " + e);
        }
    }

    public void finishSettingGMSPkgsState() {
        Slog.i(TAG, mChanged + " package states set");
        mChanged = 0;
    }
}
