/*
 * Runnable that holds a PackageManagerService, two PackageParser.Package values and a list, then
 * passes them unchanged and in that order to PackageManagerService._lambda$commitPackageSettings$4
 * when run.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;

import java.util.ArrayList;

public final class PackageManagerServiceCommitSettingsRunnable implements Runnable {
    private final PackageManagerService service;
    private final PackageParser.Package pkg;
    private final PackageParser.Package otherPkg;
    /**
     * The list reference is shared, not copied, so whatever the helper does to it is seen by every
     * other holder of the list, and the reverse.
     */
    private final ArrayList changedPackages;

    public PackageManagerServiceCommitSettingsRunnable(PackageManagerService service, PackageParser.Package pkg, PackageParser.Package otherPkg, ArrayList changedPackages) {
        this.service = service;
        this.pkg = pkg;
        this.otherPkg = otherPkg;
        this.changedPackages = changedPackages;
    }

    @Override
    public final void run() {
        PackageManagerService._lambda$commitPackageSettings$4(this.service, this.pkg, this.otherPkg, this.changedPackages);
    }
}
