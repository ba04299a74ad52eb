package com.android.server.pm;

import android.app.ActivityManager;
import android.os.UserHandle;

/**
 * Package-manager helpers of the OEM services (the registry's oneplus_package_manager_helper, made
 * on China builds). It also owns the China GMS manager: the OEM package manager's switch of the four
 * Google service packages (setGMSEnabledSetting), which the package manager host and the settings'
 * Google services switch reach through this entry.
 */
public class OpPackageManagerHelper {
    private final OpChinaGMSManager mChinaGms = new OpChinaGMSManager();

    public OpPackageManagerHelper() {
        mChinaGms.initInstance(new PmsChinaGmsInner());
    }

    /** Whether the device runs under a test harness (the special testing that changes app policies). */
    public boolean isInSpecialTesting() {
        return ActivityManager.isRunningInTestHarness();
    }

    /** Enables or disables (a PackageManager.COMPONENT_ENABLED_STATE_*) the Google service packages for user. */
    public void setGMSEnabledSetting(UserHandle user, int state) {
        mChinaGms.setGMSEnabledSetting(user, state);
    }

    /** Notes whether Google services are switched on. */
    public void setGMSState(boolean enabled) {
        mChinaGms.setGMSState(enabled);
    }

    public boolean getGMSState() {
        return mChinaGms.getGMSState();
    }
}
