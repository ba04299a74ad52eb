/*
 * Wraps a ResolveInfo whose activityInfo both name getters read.
 */
package com.samsung.android.knox;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

/** Stand-in for the knox SDK's EnterpriseDeviceAdminInfo: an active admin's receiver. */
public class EnterpriseDeviceAdminInfo {
    private final ResolveInfo mReceiver;

    public EnterpriseDeviceAdminInfo(ResolveInfo receiver) {
        mReceiver = receiver;
    }

    public ResolveInfo getReceiver() {
        return mReceiver;
    }

    public String getPackageName() {
        return mReceiver.activityInfo.packageName;
    }

    public ComponentName getComponent() {
        return new ComponentName(mReceiver.activityInfo.packageName, mReceiver.activityInfo.name);
    }
}
