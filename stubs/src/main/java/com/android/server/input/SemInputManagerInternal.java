/*
 * Stand-in for the OEM member InputManagerInternal.setMouseControlType(type): how the system mouse
 * is driven (e.g. by a VR headset). The input reader's OEM side is not rebuilt here: this holds the
 * type that was set.
 */
package com.android.server.input;

public final class SemInputManagerInternal {
    private static volatile int sMouseControlType;

    private SemInputManagerInternal() {
    }

    public static void setMouseControlType(InputManagerInternal im, int type) {
        sMouseControlType = type;
    }

    public static int getMouseControlType() {
        return sMouseControlType;
    }
}
