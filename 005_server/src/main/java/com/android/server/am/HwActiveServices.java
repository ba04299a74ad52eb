/*
 * A static hook that hands back its res argument unchanged; the private constructor prevents
 * instances.
 */
package com.android.server.am;

import android.content.Intent;

public class HwActiveServices {
    private HwActiveServices() {
    }

    /**
     * The type parameter T lets any result type pass through, and none of the intent or caller
     * arguments are read.
     */
    protected static <T> T startServiceLocked(T res, Intent service, int callingPid, int callingUid, String callingPackage, boolean createIfNeeded, boolean booted) {
        return res;
    }
}
