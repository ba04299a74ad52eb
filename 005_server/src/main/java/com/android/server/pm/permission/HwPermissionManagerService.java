/*
 * Answers permission checks with fixed results: isAllowed returns the given flag unchanged, and
 * the other three methods always return false.
 */
package com.android.server.pm.permission;

public class HwPermissionManagerService implements IHwPermissionManagerService {
    public boolean isChangedInstallPermission(LegacyPermissionState mPermission, Permission permissionBp) {
        return false;
    }

    public boolean isAllowed(boolean flag, Permission permissionBp) {
        return flag;
    }

    public boolean isGrantedPermission() {
        return false;
    }

    public boolean isRuntimePermissionAutoGranted() {
        return false;
    }
}
