/*
 * Function that passes the stored userId and the given PackageManagerService to
 * SecureFileSystemManager._lambda$prepare$0 and returns that result as Object.
 */
package com.android.server;

import com.android.server.pm.PackageManagerService;

import java.util.function.Function;

public final class SdpManagerServiceSecureFileSystemManagerPrepareFunction implements Function {
    private final int userId;

    public SdpManagerServiceSecureFileSystemManagerPrepareFunction(int userId) {
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService.SecureFileSystemManager._lambda$prepare$0(this.userId, (PackageManagerService) obj);
    }
}
