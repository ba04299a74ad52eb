/*
 * Predicate that checks UninstalledInstantAppState entries against one cutoff time fixed at
 * construction, with the check itself done by InstantAppRegistry._lambda$pruneInstantApps$3.
 */
package com.android.server.pm;

import java.util.function.Predicate;

public final class InstantAppRegistryPruneFilter implements Predicate {
    /**
     * A primitive long, so it cannot be null and every test sees the same value.
     */
    private final long cutoffTime;

    public InstantAppRegistryPruneFilter(long cutoffTime) {
        this.cutoffTime = cutoffTime;
    }

    @Override
    public final boolean test(Object uninstalledInstantAppState) {
        return InstantAppRegistry._lambda$pruneInstantApps$3(this.cutoffTime, (InstantAppRegistry.UninstalledInstantAppState) uninstalledInstantAppState);
    }
}
