/*
 * Function applied to a LockSettingsInternal. It forwards the password, token handle, token array,
 * quality and userId to VirtualLockClient._lambda$setPasswordWithToken$2 and returns its result as
 * Object.
 */
package com.android.server;

import com.android.internal.widget.LockSettingsInternal;

import java.util.function.Function;

public final class SdpManagerServiceVirtualLockClientSetPasswordWithTokenFunction implements Function {
    private final String password;
    private final long tokenHandle;
    /**
     * Held by reference, not copied, so later changes to this array reach the delegate.
     */
    private final byte[] token;
    private final int quality;
    private final int userId;

    public SdpManagerServiceVirtualLockClientSetPasswordWithTokenFunction(String password, long tokenHandle, byte[] token, int quality, int userId) {
        this.password = password;
        this.tokenHandle = tokenHandle;
        this.token = token;
        this.quality = quality;
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService.VirtualLockClient._lambda$setPasswordWithToken$2(this.password, this.tokenHandle, this.token, this.quality, this.userId, (LockSettingsInternal) obj);
    }
}
