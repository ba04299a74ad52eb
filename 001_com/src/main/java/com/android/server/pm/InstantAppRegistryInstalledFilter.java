/*
 * Predicate that tests each InstantAppRegistry.UninstalledInstantAppState against one
 * PackageParser.Package captured at construction, leaving the decision to
 * InstantAppRegistry._lambda$onPackageInstalledLPw$0.
 */
package com.android.server.pm;

import android.content.pm.PackageParser;

import java.util.function.Predicate;

public final class InstantAppRegistryInstalledFilter implements Predicate {
    private final PackageParser.Package pkg;

    public InstantAppRegistryInstalledFilter(PackageParser.Package pkg) {
        this.pkg = pkg;
    }

    @Override
    public final boolean test(Object uninstalledInstantAppState) {
        return InstantAppRegistry._lambda$onPackageInstalledLPw$0(this.pkg, (InstantAppRegistry.UninstalledInstantAppState) uninstalledInstantAppState);
    }
}
