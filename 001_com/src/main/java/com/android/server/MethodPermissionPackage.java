package com.android.server;

/**
 * The packages, seinfos and agent types that Service Keeper lets call one method of a service.
 */
class MethodPermissionPackage extends PermissionPackage {
    final String methodName;

    MethodPermissionPackage(String methodName) {
        this.methodName = methodName;
    }
}
