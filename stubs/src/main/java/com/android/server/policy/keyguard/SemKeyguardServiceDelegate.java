/*
 * Stand-in for the OEM members of KeyguardServiceDelegate: the SIM lock state the OEM keyguard
 * reports, the lid state it is told, and the intent to start once the user unlocks. The OEM keyguard
 * is not rebuilt here: this holds that state.
 */
package com.android.server.policy.keyguard;

import android.app.PendingIntent;
import android.content.Intent;

public final class SemKeyguardServiceDelegate {
    private static volatile boolean sSimLocked;
    private static volatile boolean sLidOpen = true;
    private static volatile PendingIntent sPendingIntent;
    private static volatile Intent sExtras;

    private SemKeyguardServiceDelegate() {
    }

    public static boolean isSimLocked(KeyguardServiceDelegate keyguard) {
        return sSimLocked;
    }

    public static void setSimLocked(boolean locked) {
        sSimLocked = locked;
    }

    public static void changeLidState(KeyguardServiceDelegate keyguard, boolean lidOpen) {
        sLidOpen = lidOpen;
    }

    public static boolean isLidOpen() {
        return sLidOpen;
    }

    public static void setPendingIntentAfterUnlock(KeyguardServiceDelegate keyguard, PendingIntent pendingIntent, Intent extras) {
        sPendingIntent = pendingIntent;
        sExtras = extras;
    }

    public static PendingIntent getPendingIntentAfterUnlock() {
        return sPendingIntent;
    }

    private static volatile boolean sDexBound;
    private static volatile boolean sDexOccluded;

    /** Binds the keyguard of the desktop (DeX) display. */
    public static void bindDexService(KeyguardServiceDelegate keyguard, android.content.Context context) {
        sDexBound = true;
    }

    public static void unBindDexService(KeyguardServiceDelegate keyguard, android.content.Context context) {
        sDexBound = false;
    }

    public static boolean isDexServiceBound() {
        return sDexBound;
    }

    public static void setDexOccluded(KeyguardServiceDelegate keyguard, boolean occluded, boolean waitAppTransition) {
        sDexOccluded = occluded;
    }

    public static boolean isDexOccluded() {
        return sDexOccluded;
    }
}
