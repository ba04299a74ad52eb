/*
 * Predicate over PackageParser.Package values whose answer comes from
 * PackageManagerServiceUtils._lambda$getPackagesForDexopt$3, which is given the captured
 * DexManager alongside each package.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;

import com.android.server.pm.dex.DexManager;

import java.util.function.Predicate;

public final class PackageManagerServiceUtilsDexFilter implements Predicate {
    private final DexManager dexManager;

    public PackageManagerServiceUtilsDexFilter(DexManager dexManager) {
        this.dexManager = dexManager;
    }

    @Override
    public final boolean test(Object pkg) {
        // Elements that are not PackageParser.Package throw ClassCastException here.
        return PackageManagerServiceUtils._lambda$getPackagesForDexopt$3(this.dexManager, (PackageParser.Package) pkg);
    }
}
