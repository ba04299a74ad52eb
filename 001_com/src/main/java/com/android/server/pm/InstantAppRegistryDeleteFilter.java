/*
 * Predicate over InstantAppRegistry.UninstalledInstantAppState entries that leaves each test to
 * InstantAppRegistry._lambda$deleteInstantApplicationMetadataLPw$1, always paired with one package
 * name fixed at construction.
 */
package com.android.server.pm;

import java.util.function.Predicate;

public final class InstantAppRegistryDeleteFilter implements Predicate {
    private final String packageName;

    public InstantAppRegistryDeleteFilter(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final boolean test(Object uninstalledInstantAppState) {
        return InstantAppRegistry._lambda$deleteInstantApplicationMetadataLPw$1(this.packageName, (InstantAppRegistry.UninstalledInstantAppState) uninstalledInstantAppState);
    }
}
