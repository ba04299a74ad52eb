/*
 * Exposes the shared COTA manager's reserve-app check and reserve-directory scan through
 * ICotaReserveApp, passing each call on unchanged.
 */
package com.android.server.pm;

public class OpCotaReserveAppAdapter implements ICotaReserveApp {

    private OpCotaAppManager adaptee = OpCotaAppManager.getInstance();

    @Override
    public boolean isCotaReserveApp(String codePath) {
        return adaptee.isCotaReserveApp(codePath);
    }

    @Override
    public void collectAsReserveApp(int scanFlags) {
        adaptee.collectAsReserveApp(scanFlags);
    }
}
