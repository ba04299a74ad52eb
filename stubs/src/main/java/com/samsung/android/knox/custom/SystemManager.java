/*
 * Stand-in for the knox SDK's com.samsung.android.knox.custom.SystemManager: the client of the knox
 * custom manager service ("knoxcustom", in this program) for system settings, whose answers it hands
 * on; with no such service every customisation is off.
 */
package com.samsung.android.knox.custom;

public class SystemManager {
    private static final SystemManager sInstance = new SystemManager();

    public static SystemManager getInstance() {
        return sInstance;
    }

    /** 1 when hard key presses are sent as intents, else 0. */
    public int getHardKeyIntentState() {
        return Boolean.TRUE.equals(ProKioskManager.ask("getHardKeyIntentState")) ? 1 : 0;
    }

    public int getRecentLongPressMode() {
        Object mode = ProKioskManager.ask("getRecentLongPressMode");
        return mode == null ? 0 : (Integer) mode;
    }

    public String getRecentLongPressActivity() {
        return (String) ProKioskManager.ask("getRecentLongPressActivity");
    }

    public boolean getScreenOffOnHomeLongPressState() {
        return Boolean.TRUE.equals(ProKioskManager.ask("getScreenOffOnHomeLongPressState"));
    }
}
