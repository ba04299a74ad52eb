/*
 * Stand-in for the OEM members of PowerManagerInternal: whether the proximity sensor is covered and
 * whether the internal display is off (e.g. while a desktop display is used), as the power manager
 * last learnt them; the host sets them.
 */
package android.os;

public final class SemPowerManagerInternal {
    private static volatile boolean sProximityPositive;
    private static volatile boolean sInternalDisplayOff;

    private SemPowerManagerInternal() {
    }

    public static boolean isProximityPositive(PowerManagerInternal pmi) {
        return sProximityPositive;
    }

    public static void setProximityPositive(boolean positive) {
        sProximityPositive = positive;
    }

    public static boolean isInternalDisplayOff(PowerManagerInternal pmi) {
        return sInternalDisplayOff;
    }

    public static void setInternalDisplayOff(boolean off) {
        sInternalDisplayOff = off;
    }
}
