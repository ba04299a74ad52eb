/*
 * Declares four boolean permission checks; isAllowed takes an incoming allowed flag along with the
 * permission it concerns.
 */
package com.android.server.pm.permission;

public interface IHwPermissionManagerService {
    boolean isAllowed(boolean allowed, Permission basePermission);

    boolean isChangedInstallPermission(LegacyPermissionState permissionsState, Permission basePermission);

    boolean isGrantedPermission();

    boolean isRuntimePermissionAutoGranted();
}
