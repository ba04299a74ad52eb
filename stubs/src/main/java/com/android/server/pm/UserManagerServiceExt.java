/*
 * Stand-in for the OEM member UserManagerService.setUserCCMProvisioned: the user manager marks a
 * user whose client certificate manager (CCM) profile has been provisioned. Here the marked users
 * are kept in this process.
 */
package com.android.server.pm;

import android.util.ArraySet;

public final class UserManagerServiceExt {
    private static final ArraySet<Integer> sProvisioned = new ArraySet<>();

    private UserManagerServiceExt() {
    }

    public static void setUserCCMProvisioned(int userId) {
        synchronized (sProvisioned) {
            sProvisioned.add(userId);
        }
    }

}
