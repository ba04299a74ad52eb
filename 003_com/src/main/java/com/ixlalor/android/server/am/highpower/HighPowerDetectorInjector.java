/*
 * Gives the power services static calls into the detector registered under
 * oneplus_highpowerdetect. Each method fetches the detector through get() on every call rather
 * than caching it, so it follows whatever the registry holds at that moment. With no registry or
 * no detector, the void calls return with no effect and write nothing to the PrintWriter.
 * getBgPowerHungryList then returns a new empty list.
 */
package com.ixlalor.android.server.am.highpower;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.highpower.HighPowerApp;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** The power services' entry to the registered high-power detector. */
public final class HighPowerDetectorInjector {
    private HighPowerDetectorInjector() {
    }

    /**
     * The registered object is cast to IHighPowerDetector; an object of another type under this
     * key would make the cast throw.
     */
    private static IHighPowerDetector get() {
        return (IHighPowerDetector)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_highpowerdetect);
    }

    public static void enableAggressive(boolean enabled, IHighPowerDetector.RestrictType restrictType) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.enableAggressive(enabled, restrictType);
        }
    }

    public static void dumpBGCStats(PrintWriter pw, IHighPowerDetector.BGCOrderType orderType) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.dumpBGCStats(pw, orderType);
        }
    }

    public static void getResult(PrintWriter pw, IHighPowerDetector.BGCOrderType orderType) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.getResult(pw, orderType);
        }
    }

    public static void resetClean(PrintWriter pw) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.resetClean(pw);
        }
    }

    public static void dumpDailyPowerFiles(String preFix, PrintWriter pw) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.dumpDailyPowerFiles(preFix, pw);
        }
    }

    public static void informBGCDailyReporting(boolean forQuickDebug) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.informBGCDailyReporting(forQuickDebug);
        }
    }

    public static List<HighPowerApp> getBgPowerHungryList() {
        IHighPowerDetector detector = get();
        // A new list is built on each call when there is no detector, so a caller that adds to it
        // changes nothing shared.
        return detector != null ? detector.getBgPowerHungryList() : new ArrayList<>();
    }

    public static void stopBgPowerHungryApp(String pkg, int powerLevel) {
        IHighPowerDetector detector = get();
        if (detector != null) {
            detector.stopBgPowerHungryApp(pkg, powerLevel);
        }
    }
}
