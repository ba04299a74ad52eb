/*
 * Comparator over String keys whose order comes from
 * InstantAppRegistry._lambda$pruneInstantApps$2, which also receives the captured registry.
 */
package com.android.server.pm;

import java.util.Comparator;

public final class InstantAppRegistryPruneComparator implements Comparator {
    private final InstantAppRegistry registry;

    public InstantAppRegistryPruneComparator(InstantAppRegistry registry) {
        this.registry = registry;
    }

    @Override
    public final int compare(Object left, Object right) {
        return InstantAppRegistry._lambda$pruneInstantApps$2(this.registry, (String) left, (String) right);
    }
}
