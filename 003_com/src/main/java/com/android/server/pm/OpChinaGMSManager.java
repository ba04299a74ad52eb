/*
 * Keeps a static GMS-enabled flag and applies one enabled-state value to four fixed Google service
 * packages for a given user through the package manager's inner interface. Nothing is applied
 * until initInstance has supplied that interface, and the finish call runs once after all four
 * packages are set.
 */
package com.android.server.pm;

import android.os.UserHandle;
import android.util.ArraySet;

import java.util.Arrays;

public class OpChinaGMSManager implements IOpChinaGMSManager {

    private static final String TAG = OpChinaGMSManager.class.getSimpleName();

    private static final ArraySet<String> GMS_PKG_NAMES = new ArraySet<>(Arrays
            .asList("com.google.android.gms", "com.google.android.gsf",
                    "com.google.android.syncadapters.contacts",
                    "com.google.android.partnersetup"));

    private PmsChinaGmsInner mPmsInner;
    /**
     * Static, so the flag is shared by every instance.
     */
    private static boolean mGmsEnabled = false;

    public void initInstance(PmsChinaGmsInner pmsInner) {
        this.mPmsInner = pmsInner;
    }

    public void setGMSState(boolean state) {
        mGmsEnabled = state;
    }

    public boolean getGMSState() {
        return mGmsEnabled;
    }

    public void setGMSEnabledSetting(UserHandle user, int state) {
        if (user == null || mPmsInner == null) return;

        // The user's identifier, not an app uid, is what each setPackageState call receives.
        int uid = user.getIdentifier();
        for (String pkgName : GMS_PKG_NAMES) {
            mPmsInner.setPackageState(pkgName, state, uid);
        }
        mPmsInner.finishSettingGMSPkgsState();

    }
}
