package com.android.server.pm;

import com.android.internal.pm.parsing.PackageParser2;
import java.util.concurrent.ExecutorService;

/** The hook surface of OpCotaAppManager, as its host calls it. */
public interface IOpCotaAppManager {
    void init(PmsInner pmsInner, PackageParser2 packageParser2, ExecutorService executorService);
    void collectCotaSystemApps(int parseFlags, int scanFlags);
    boolean isCotaReserveApp(String codePath);
    void collectAsReserveApp(int scanFlags);
}
