/*
 * Stand-in for the OEM members of android.view.accessibility.AccessibilityManager that drive the
 * display's mDNIe engine (accessibility modes such as negative or grey scale, colour blindness,
 * colour lens) and switch the OEM accessibility services on and off by their flag bits. The engine
 * is a device not rebuilt here: this holds the state those calls set.
 */
package android.view.accessibility;

import android.os.RemoteException;

public final class SemAccessibilityManager {
    private static int sMdnieModes;
    private static boolean sColorBlind;
    private static float sColorBlindParameter;
    private static int sColorFilterType = -1;
    private static int sColorFilterOpacity;
    private static int sServices;

    private SemAccessibilityManager() {
    }

    /** Turns one mDNIe accessibility mode (1 negative, 4 grey scale, 5 negative grey ...) on or off. */
    public static synchronized void semSetMdnieAccessibilityMode(AccessibilityManager manager, int mode, boolean enable) {
        sMdnieModes = enable ? sMdnieModes | (1 << mode) : sMdnieModes & ~(1 << mode);
    }

    public static synchronized boolean isMdnieAccessibilityMode(int mode) {
        return (sMdnieModes & (1 << mode)) != 0;
    }

    public static synchronized void semSetMdnieColorBlind(AccessibilityManager manager, boolean enable, float parameter) {
        sColorBlind = enable;
        sColorBlindParameter = parameter;
    }

    public static synchronized boolean isMdnieColorBlind() {
        return sColorBlind;
    }

    public static synchronized void semEnableMdnieColorFilter(AccessibilityManager manager, int type, int opacity) {
        sColorFilterType = type;
        sColorFilterOpacity = opacity;
    }

    public static synchronized void semDisableMdnieColorFilter(AccessibilityManager manager) {
        sColorFilterType = -1;
    }

    /** The colour lens type, -1 while no filter is on. */
    public static synchronized int getMdnieColorFilter() {
        return sColorFilterType;
    }

    /** Turns on the OEM accessibility services whose flag bits are given. */
    public static synchronized void semTurnOnAccessibilityService(AccessibilityManager manager, int services) {
        sServices |= services;
    }

    public static synchronized void semTurnOffAccessibilityService(AccessibilityManager manager, int services) {
        sServices &= ~services;
    }

    public static synchronized boolean isAccessibilityServiceOn(int service) {
        return (sServices & service) == service;
    }

    public static synchronized boolean semIsAccessibilityServiceEnabled(AccessibilityManager manager, int service) {
        return isAccessibilityServiceOn(service);
    }

    private static boolean sDarkScreen;
    private static int sTalkbackRequests;

    /** Turns the dark screen (screen off for the screen reader user) on or off. */
    public static synchronized void semToggleDarkScreenMode(IAccessibilityManager manager) throws RemoteException {
        sDarkScreen = !sDarkScreen;
    }

    public static synchronized boolean isDarkScreenMode() {
        return sDarkScreen;
    }

    /** Asks the accessibility side to toggle the screen reader (talkback). */
    public static synchronized void setTalkbackMode(IAccessibilityManager manager) throws RemoteException {
        sTalkbackRequests++;
    }

    public static synchronized int getTalkbackRequests() {
        return sTalkbackRequests;
    }
}
