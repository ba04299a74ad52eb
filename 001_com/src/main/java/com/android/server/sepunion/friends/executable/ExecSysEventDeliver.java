/*
 * Forwards a system event, packed as an event code and user id, to a command service, but only
 * when the command app is accessible. createBundle builds the payload, and execute opens a
 * closable service instance, delivers the payload and closes the instance.
 */
package com.android.server.sepunion.friends.executable;

import android.content.Context;
import android.os.Bundle;

import com.android.server.sepunion.friends.action.ActionExecutable;
import com.android.server.sepunion.friends.cmdsvc.CmdSvc;
import com.android.server.sepunion.friends.common.BundleFrs;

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
     * The event goes under "paramInt0" and the user id under "paramInt1". For example,
     * EVENT_UNLOCK_USER for user 10 gives 1002 and 10.
     */
    public static Bundle createBundle(int event, int userId) {
        return BundleFrs.Builder.create()
                .put("paramInt0", event)
                .put("paramInt1", userId)
                .build();
    }

    @Override
    public Bundle execute(Bundle actionInfo, int catId, int fno) {
        try {
            if (ExecAccessMgr.isCmdAppAccessible(mContext)) {
                // Try-with-resources closes the instance even if sysEvent throws. A null instance
                // skips delivery.
                try (CmdSvc cmd = CmdSvc.createClosableInstance(mContext, null)) {
                    if (cmd != null) {
                        cmd.sysEvent(actionInfo);
                    }
                }
            }
            // The result is always null, and catId and fno are ignored.
            return null;
        } catch (Throwable t) {
            // Checked and unchecked throwables both reach the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean executeOnSameThread(int fno) {
        return false;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
