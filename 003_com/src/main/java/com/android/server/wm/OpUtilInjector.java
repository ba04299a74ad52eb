package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the OEM utilities (IOpUtil) registered as oneplus_oputil. */
public final class OpUtilInjector {
    private OpUtilInjector() {
    }

    /** Tells the front monitor which activity is in front; nothing without the utilities. */
    public static void setFront(String activityName, String packageName, int uid, int pid) {
        IOpUtil util = (IOpUtil) OneplusContextStub.queryInterface(EStubType.oneplus_oputil);
        if (util != null) {
            util.setFront(activityName, packageName, uid, pid);
        }
    }
}
