/*
 * Forwards the recents-start flag to whatever activity task manager hook the context stub has
 * registered, and does nothing when the lookup returns null.
 */
package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/**
 * Static entry to the activity task manager hooks (IOpActivityTaskManagerService) registered as
 * oneplus_activitytaskmanagerservice.
 */
public final class ActivityTaskManagerServiceInjector {
    private ActivityTaskManagerServiceInjector() {
    }

    public static void setStartActivityFromRecents(boolean flag) {
        IOpActivityTaskManagerService s = (IOpActivityTaskManagerService) OneplusContextStub.queryInterface(
                EStubType.oneplus_activitytaskmanagerservice);
        // With no registered implementation the call is silently dropped.
        if (s != null) {
            s.setStartActivityFromRecents(flag);
        }
    }
}
