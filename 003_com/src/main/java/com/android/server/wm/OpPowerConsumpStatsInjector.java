/*
 * Forwards the host's power statistics calls (dumps, reports, resets and the
 * background-consumption readiness notice) to the object the registry holds under
 * oneplus_power_consumption_statistics. Each public method looks that object up again through
 * get() on every call instead of keeping it, so it follows whatever the registry holds at that
 * moment. With no registry or no object, the call does nothing and writes nothing to the
 * PrintWriter or StringBuilder.
 */
package com.android.server.wm;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.io.PrintWriter;

/**
 * Static entry to the power consumption statistics (IOpPowerConsumpStats) registered as
 * oneplus_power_consumption_statistics; nothing without them.
 */
public final class OpPowerConsumpStatsInjector {
    /** What the battery stats hand to the statistics: the plug state and a reset of their parameters. */
    public interface ResetParamListener {
        int getPlugState();

        boolean resetParamForOPCS();
    }

    private OpPowerConsumpStatsInjector() {
    }

    /**
     * The registered object is cast to IOpPowerConsumpStats; an object of another type under this
     * key would make this cast throw ClassCastException.
     */
    private static IOpPowerConsumpStats get() {
        return (IOpPowerConsumpStats) OneplusContextStub.queryInterface(
                EStubType.oneplus_power_consumption_statistics);
    }

    public static void resetClean(PrintWriter pw) {
        IOpPowerConsumpStats s = get();
        if (s != null) {
            s.resetClean(pw);
        }
    }

    public static void getResult(PrintWriter pw, IOpPowerConsumpStats.OrderType orderType) {
        IOpPowerConsumpStats s = get();
        if (s != null) {
            s.getResult(pw, orderType);
        }
    }

    public static void dumpPkgStatInfo(String pkgName) {
        IOpPowerConsumpStats s = get();
        if (s != null) {
            s.dumpPkgStatInfo(pkgName);
        }
    }

    public static void dumpDailyPowerFiles(String header, PrintWriter pw) {
        IOpPowerConsumpStats s = get();
        if (s != null) {
            s.dumpDailyPowerFiles(header, pw);
        }
    }

    /**
     * With no statistics object, the caller's StringBuilder comes back unchanged.
     */
    public static void notifyBGCMDMReady(StringBuilder sb, boolean forQuickDebug) {
        IOpPowerConsumpStats s = get();
        if (s != null) {
            s.notifyBGCMDMReady(sb, forQuickDebug);
        }
    }
}
