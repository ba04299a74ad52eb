/*
 * Scans the COTA application directories supplied by OpCotaConfigInjector into the package manager
 * through the inner scan call, using the parser and executor given to init, which must be called
 * first. The priv-cota directory is scanned as system and privileged, the cota directory as system
 * only, and the reserve directory with no parse flags and the caller's scan flags. Each directory
 * is made canonical first; if that fails, the path as returned is used. The reserve-directory
 * methods also require a feature check and COTA to be enabled.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;
import android.os.Trace;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.OpCotaConfigInjector;
import com.android.internal.pm.parsing.PackageParser2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Manager of Operator's COTA Apps.
 */
public class OpCotaAppManager implements IOpCotaAppManager {

    private static final String TAG = "PackageManager[CotaApp]";

    private PmsInner mPmsInner;
    private PackageParser2 mPackageParser;
    private ExecutorService mExecutorService;

    private OpCotaAppManager() {

    }

    public void init(PmsInner pmsInner, PackageParser2 packageParser2,
                     ExecutorService executorService) {
        mPmsInner = pmsInner;
        mPackageParser = packageParser2;
        mExecutorService = executorService;
    }

    public void collectCotaSystemApps(int parseFlags, int scanFlags) {
        if (!OpCotaConfigInjector.isCotaEnabled()) {
            Slog.w(TAG, "COTA is not enabled! Skipping to collect COTA system packages.");
            return;
        }

        // priv-cota
        File cotaPrivAppDir = OpCotaConfigInjector.getCotaPrivAppDirectory();
        // A null directory is skipped, so one directory can be scanned without the other.
        if (cotaPrivAppDir != null) {
            try {
                cotaPrivAppDir = cotaPrivAppDir.getCanonicalFile();
            } catch (IOException e) {}
            scanDirTraced(cotaPrivAppDir,
                    parseFlags | PackageParser.PARSE_IS_SYSTEM_DIR,
                    scanFlags | PackageManagerService.SCAN_AS_SYSTEM | PackageManagerService.SCAN_AS_PRIVILEGED,
                    0);
        }

        // cota
        File cotaAppDir = OpCotaConfigInjector.getCotaAppDirectory();
        if (cotaAppDir != null) {
            try {
                cotaAppDir = cotaAppDir.getCanonicalFile();
            } catch (IOException e) {}
            scanDirTraced(cotaAppDir,
                    parseFlags | PackageParser.PARSE_IS_SYSTEM_DIR,
                    scanFlags | PackageManagerService.SCAN_AS_SYSTEM,
                    0);
        }
    }

    private void scanDirTraced(File scanDir, int parseFlags, int scanFlags, long currentTime) {
        // Wraps the scan in a package-manager trace section named after the directory; finally
        // closes the section even when the scan throws.
        Trace.traceBegin(Trace.TRACE_TAG_PACKAGE_MANAGER,
                "scanDir [" + scanDir.getAbsolutePath() + "]");
        try {
            mPmsInner.scanDirLI(scanDir, parseFlags, scanFlags, currentTime, mPackageParser, mExecutorService);
        } finally {
            Trace.traceEnd(Trace.TRACE_TAG_PACKAGE_MANAGER);
        }
    }

    /**
     * Returns true when codePath starts with the reserve directory's absolute path. Because this
     * is a plain prefix match, "/x/reserve2/app.apk" also matches a reserve directory of
     * "/x/reserve".
     */
    public boolean isCotaReserveApp(String codePath) {
        if (!OpFeatures.isSupport(new int[]{309})) return false;
        if (!OpCotaConfigInjector.isCotaEnabled()) return false;

        File cotaReserveAppDir = OpCotaConfigInjector.getCotaReserveAppDirectory();
        if (cotaReserveAppDir != null) {
            try {
                cotaReserveAppDir = cotaReserveAppDir.getCanonicalFile();
            } catch (IOException e) {}
            return codePath.startsWith(cotaReserveAppDir.getAbsolutePath());
        }
        return false;
    }

    public void collectAsReserveApp(int scanFlags) {
        if (!OpFeatures.isSupport(new int[]{309})) return;
        if (!OpCotaConfigInjector.isCotaEnabled()) return;

        // reserve-cota
        File cotaReserveAppDir = OpCotaConfigInjector.getCotaReserveAppDirectory();
        if (cotaReserveAppDir != null) {
            try {
                cotaReserveAppDir = cotaReserveAppDir.getCanonicalFile();
            } catch (IOException e) {
            }
            // Parse flags are 0 here, so unlike the two directories above, the reserve directory
            // is not parsed as a system directory.
            scanDirTraced(cotaReserveAppDir, 0, scanFlags, 0);
        }
    }

    /**
     * The instance is built when Holder is first loaded, which happens on the first getInstance
     * call, and the JVM runs that initialization only once.
     */
    private static class Holder {
        static final OpCotaAppManager INSTANCE = new OpCotaAppManager();
    }

    public static OpCotaAppManager getInstance() {
        return Holder.INSTANCE;
    }

}
