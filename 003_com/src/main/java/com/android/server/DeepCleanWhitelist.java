/*
 * Holds one process-wide package whitelist behind the class lock. Both methods copy, so neither
 * the caller's list nor a returned list can change the stored one.
 */
package com.android.server;

import java.util.ArrayList;
import java.util.List;

/** The packages that the online config keeps out of deep cleaning. */
public final class DeepCleanWhitelist {
    private static List<String> sOnlineWhitelist = new ArrayList<>();

    private DeepCleanWhitelist() {
    }

    public static synchronized void setOnlineWhitelist(List<String> whitelist) {
        // Passing null clears the list.
        sOnlineWhitelist = whitelist == null ? new ArrayList<>() : new ArrayList<>(whitelist);
    }

    public static synchronized List<String> getOnlineWhitelist() {
        return new ArrayList<>(sOnlineWhitelist);
    }
}
