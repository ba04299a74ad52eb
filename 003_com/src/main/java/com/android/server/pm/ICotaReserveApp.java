package com.android.server.pm;

/** The hook surface of OpCotaReserveAppAdapter, as its host calls it. */
public interface ICotaReserveApp {
    boolean isCotaReserveApp(String codePath);

    void collectAsReserveApp(int scanFlags);
}
