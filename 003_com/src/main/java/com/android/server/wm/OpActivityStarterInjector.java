/*
 * Queries the activity starter hook on every call instead of caching it, and passes the source
 * intent on only when one is registered.
 */
package com.android.server.wm;

import android.content.Intent;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the parallel app starter (IOpActivityStarter) registered as oneplus_activitystarter. */
public final class OpActivityStarterInjector {
    private OpActivityStarterInjector() {
    }

    public static void setSourceIntent(Intent source) {
        IOpActivityStarter s = (IOpActivityStarter) OneplusContextStub.queryInterface(
                EStubType.oneplus_activitystarter);
        // Otherwise the intent is silently ignored.
        if (s != null) {
            s.setSourceIntent(source);
        }
    }
}
