/*
 * Lets host code dump standby statistics without holding a reference, by looking up the registered
 * hook each time.
 */
package com.ixlalor.android.server.power;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.io.PrintWriter;

/** The host's entry to the registered standby detect. */
public final class StandbyDetectInjector {
    private StandbyDetectInjector() {
    }

    public static void dumpStandbyStats(PrintWriter pw) {
        // The cast is to the concrete StandbyDetect, so a registered object of another class
        // throws ClassCastException; null means none is registered, and nothing is dumped.
        StandbyDetect detect = (StandbyDetect)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_standbydetect);
        if (detect != null) {
            detect.dumpStandbyStats(pw);
        }
    }
}
