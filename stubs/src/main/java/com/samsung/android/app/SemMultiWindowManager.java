package com.samsung.android.app;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the OEM framework's SemMultiWindowManager (outside the project): multi window is
 * enabled while no caller has disabled it.
 */
public class SemMultiWindowManager {
    private static final Set<String> DISABLED_BY = new HashSet<>();

    public void setMultiWindowEnabled(String caller, boolean enabled) {
        synchronized (DISABLED_BY) {
            if (enabled) {
                DISABLED_BY.remove(caller);
            } else {
                DISABLED_BY.add(caller);
            }
        }
    }

    public boolean isMultiWindowEnabled() {
        synchronized (DISABLED_BY) {
            return DISABLED_BY.isEmpty();
        }
    }
}
