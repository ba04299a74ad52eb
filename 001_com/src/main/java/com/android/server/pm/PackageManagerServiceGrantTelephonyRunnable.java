/*
 * ThrowingRunnable that forwards the service, a package name array and a user id to
 * PackageManagerService._lambda$grantDefaultPermissionsToEnabledTelephonyDataServices$9, letting
 * any Throwable from that call escape unwrapped.
 */
package com.android.server.pm;

import com.android.internal.util.FunctionalUtils;

public final class PackageManagerServiceGrantTelephonyRunnable
        implements FunctionalUtils.ThrowingRunnable {
    private final PackageManagerService service;
    private final String[] packageNames;
    private final int userId;

    public PackageManagerServiceGrantTelephonyRunnable(PackageManagerService service, String[] packageNames, int userId) {
        this.service = service;
        this.packageNames = packageNames;
        this.userId = userId;
    }

    @Override
    public final void runOrThrow() {
        try {
            PackageManagerService._lambda$grantDefaultPermissionsToEnabledTelephonyDataServices$9(this.service, this.packageNames, this.userId);
        } catch (Throwable t) {
            // Any Throwable, checked or not, is rethrown as itself rather than wrapped.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets the compiler treat a checked exception as unchecked; the
     * declared RuntimeException is never returned and only lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
