/* Stand-in for the OEM framework's com.samsung.android.app.SemDualAppManager: dual ("clone") apps run in users 95..99. */
package com.samsung.android.app;

public final class SemDualAppManager {
    public static final int MIN_DUAL_APP_ID = 95;
    public static final int MAX_DUAL_APP_ID = 99;

    private SemDualAppManager() {
    }

    public static boolean isDualAppId(int userId) {
        return userId >= MIN_DUAL_APP_ID && userId <= MAX_DUAL_APP_ID;
    }
}
