/*
 * Predicate that tests each PackageParser.Package with one fixed long time value through
 * PackageManagerServiceUtils._lambda$getPackagesForDexopt$5.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;

import java.util.function.Predicate;

public final class PackageManagerServiceUtilsTimeFilter implements Predicate {
    private final long time;

    public PackageManagerServiceUtilsTimeFilter(long time) {
        this.time = time;
    }

    @Override
    public final boolean test(Object pkg) {
        // The cast comes before the call, so a wrong element type throws ClassCastException.
        return PackageManagerServiceUtils._lambda$getPackagesForDexopt$5(this.time, (PackageParser.Package) pkg);
    }
}
