/*
 * Stand-in for the OEM inner class PackageManagerService.PmsInner: the package manager's directory
 * scan that it hands to the OEM carrier-app (COTA) manager. The (OEM-modified) package manager
 * implements it; Android 15's has no such class.
 */
package com.android.server.pm;

import com.android.internal.pm.parsing.PackageParser2;

import java.io.File;
import java.util.concurrent.ExecutorService;

public abstract class PmsInner {
    /** Scans the apps in scanDir (the package manager's scanDirLI). */
    public abstract void scanDirLI(File scanDir, int parseFlags, int scanFlags, long currentTime,
            PackageParser2 packageParser, ExecutorService executorService);
}
