/*
 * Predicate that tests PackageParser.Package values against a captured ArraySet by calling
 * PackageManagerServiceUtils._lambda$getPackagesForDexopt$2.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;
import android.util.ArraySet;

import java.util.function.Predicate;

public final class PackageManagerServiceUtilsSetFilter implements Predicate {
    /**
     * The set is referenced, not copied, so later edits to it change the outcome of later tests.
     */
    private final ArraySet set;

    public PackageManagerServiceUtilsSetFilter(ArraySet set) {
        this.set = set;
    }

    @Override
    public final boolean test(Object pkg) {
        return PackageManagerServiceUtils._lambda$getPackagesForDexopt$2(this.set, (PackageParser.Package) pkg);
    }
}
