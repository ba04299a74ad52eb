package com.android.server.pm;

import com.android.server.LocalServices;
import com.android.server.pm.permission.PermissionManagerServiceInternal;

/** The permission control's entry to the package manager's permission state. */
public final class PermissionPmInjector {
    private PermissionPmInjector() {
    }

    /** Resets every app's runtime permissions of the user to their defaults. */
    public static void resetApplicationPermissions(int userId) {
        PermissionManagerServiceInternal permissions =
                LocalServices.getService(PermissionManagerServiceInternal.class);
        if (permissions != null) {
            permissions.resetRuntimePermissionsForUser(userId);
        }
    }
}
