package com.android.server.wm.startingwindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in lists of the starting window policy, used while the online config gives none: third
 * party apps that may show a snapshot splash, tokens that get no splash when started from the
 * launcher, and packages whose snapshot splash is blocked while their process runs. All start empty.
 */
public final class OpStartingWindowContants {
    public static final List<String> SPLASH_SNAPSHOT_WHITE_THIRD_PARTY_APP = new ArrayList<>();
    public static final List<String> SPLASH_BLACK_LIST_TOKENS_START_FROM_LAUNCHER = new ArrayList<>();
    public static final List<String> SPLASH_SNAPSHOT_BLACK_PACKAGES_FOR_PROCESSRUNNING = new ArrayList<>();

    private OpStartingWindowContants() {
    }
}
