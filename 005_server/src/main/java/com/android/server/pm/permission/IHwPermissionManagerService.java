package com.android.server.pm.permission;

/**
 * Permission decision hooks; isAllowed receives the caller's current answer to pass on or
 * override.
 */
public interface IHwPermissionManagerService {
    boolean isAllowed(boolean allowed, BasePermission basePermission);

    boolean isChangedInstallPermission(PermissionsState permissionsState, BasePermission basePermission);

    boolean isGrantedPermission();

    boolean isRuntimePermissionAutoGranted();
}
