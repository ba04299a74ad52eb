/*
 * Predicate over String values that tests each together with one captured package name, with the
 * result coming from PackageManagerService._lambda$S4BXTl5Ly3EHhXAReFCtlz2B8eo.
 */
package com.android.server.pm;

import java.util.function.Predicate;

public final class PackageManagerServiceStringPredicate implements Predicate {
    private final String packageName;

    public PackageManagerServiceStringPredicate(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object other) {
        // Elements that are not String fail the cast with ClassCastException.
        return PackageManagerService._lambda$S4BXTl5Ly3EHhXAReFCtlz2B8eo(this.packageName, (String) other);
    }
}
