/*
 * Sends system events such as boot or user start, unlock, switch, stop and cleanup to the command
 * service. createBundle packs an event code and a target user id, and execute forwards that bundle
 * once the command app is reachable.
 */
package com.samsung.android.friends.executable;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.friends.action.ActionExecutable;
import com.samsung.android.friends.cmdsvc.CmdSvc;
import com.samsung.android.friends.common.BundleFrs;

public class ExecSysEventDeliver implements ActionExecutable {
    public static final int EVENT_BOOT_COMPLETED = 1000;
    public static final int EVENT_START_USER = 1001;
    public static final int EVENT_UNLOCK_USER = 1002;
    public static final int EVENT_SWITCH_USER = 1003;
    public static final int EVENT_STOP_USER = 1004;
    public static final int EVENT_CLEANUP_USER = 1005;
    private final Context mContext;

    public ExecSysEventDeliver(Context context) {
        mContext = context;
    }

    /**
     * The event code (normally an EVENT_ constant) goes in paramInt0 and the user id in paramInt1;
     * execute forwards this bundle without reading it.
     */
    public static Bundle createBundle(int eventId, int targetUserId) {
        return BundleFrs.Builder.create()
                .put("paramInt0", eventId)
                .put("paramInt1", targetUserId)
                .build();
    }

    @Override
    public Bundle execute(Bundle paramBundle, int identId, int unitId) {
        boolean isCmdAppAccessible = ExecAccessMgr.isCmdAppAccessible(mContext);
        // If the command app cannot be reached, nothing is delivered.
        if (!isCmdAppAccessible) {
            return null;
        }
        // Try-with-resources closes the service after sysEvent; a null instance skips delivery,
        // and both paths return null.
        try (CmdSvc dc = CmdSvc.createClosableInstance(mContext, null)) {
            if (dc != null) {
                dc.sysEvent(paramBundle);
            }
        }
        return null;
    }

    @Override
    public boolean executeOnSameThread(int priority) {
        return false;
    }
}
