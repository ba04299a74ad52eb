/*
 * Each method looks up the registration anew and forwards its StringBuilder, and skips the call
 * when nothing is registered.
 */
package com.android.server.am;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

/** Static entry to the outlier dumps (IBatteryOutlier) registered as oneplus_batteryoutlier. */
public final class BatteryOutlierInjector {
    private BatteryOutlierInjector() {
    }

    private static IBatteryOutlier get() {
        return (IBatteryOutlier) OneplusContextStub.queryInterface(EStubType.oneplus_batteryoutlier);
    }

    /**
     * Hands sb to the registered outlier; when there is none, sb is left untouched.
     */
    public static void getPidMap(StringBuilder sb) {
        IBatteryOutlier o = get();
        if (o != null) {
            o.getPidMap(sb);
        }
    }

    public static void dumpBatteryStats(StringBuilder sb, String[] parts) {
        IBatteryOutlier o = get();
        if (o != null) {
            o.dumpBatteryStats(sb, parts);
        }
    }
}
