/*
 * Gives the activity manager static access to the background freezer registered as
 * oneplus_background_freeze, looking it up again on each call so nothing is cached. With no
 * freezer registered, the void calls do nothing and isUidFrozen answers false.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the background freezer (IOpBGFrozen) registered as oneplus_background_freeze. */
public final class OpBGFrozenInjector {
    private OpBGFrozenInjector() {
    }

    private static IOpBGFrozen get() {
        return (IOpBGFrozen) OneplusContextStub.queryInterface(EStubType.oneplus_background_freeze);
    }

    /** False when there is no freezer. */
    public static boolean isUidFrozen(int uid) {
        IOpBGFrozen f = get();
        return f != null && f.isUidFrozen(uid);
    }

    public static void triggerResume(int uid, String reason) {
        IOpBGFrozen f = get();
        if (f != null) {
            f.triggerResume(uid, reason);
        }
    }

    public static void screenStateChangedEvent(boolean on) {
        IOpBGFrozen f = get();
        if (f != null) {
            f.screenStateChangedEvent(on);
        }
    }
}
