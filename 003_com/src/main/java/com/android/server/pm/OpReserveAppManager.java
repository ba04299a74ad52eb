package com.android.server.pm;

/** Reserve apps (preinstalled apps a user may remove), including the carrier's COTA reserve apps. */
public class OpReserveAppManager {
    private final ICotaReserveApp mCotaReserveApp = new OpCotaReserveAppAdapter();

    /** Whether the app at codePath is a reserve app. */
    public boolean isReserveApp(String codePath) {
        return mCotaReserveApp.isCotaReserveApp(codePath);
    }

    /** Collects the reserve apps, scanned with scanFlags. */
    public void collectReserveApps(int scanFlags) {
        mCotaReserveApp.collectAsReserveApp(scanFlags);
    }
}
