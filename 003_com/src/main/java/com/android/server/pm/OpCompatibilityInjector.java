/*
 * Static entry that looks up the compatibility helper in the stub registry on every call and
 * forwards the membership check to it.
 */
package com.android.server.pm;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

/** The host's entry to the registered compatibility lists. */
public final class OpCompatibilityInjector {
    private OpCompatibilityInjector() {
    }

    public static boolean isInConfigList(int type, String verifyStr) {
        OpCompatibilityHelper helper = (OpCompatibilityHelper)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_compatibility_helper);
        // Without a registered helper, every type and string answers false.
        return helper != null && helper.isInConfigList(type, verifyStr);
    }
}
