/*
 * Function applied to an ILockSettings. It forwards the stored token, token handle and userId to
 * SdpManagerService._lambda$verifyToken$0 and returns its result.
 */
package com.android.server;

import com.android.internal.widget.ILockSettings;

import java.util.function.Function;

public final class SdpManagerServiceVerifyTokenFunction implements Function {
    /**
     * Held by reference, not copied, so later changes to this array reach the delegate.
     */
    private final byte[] token;
    private final long tokenHandle;
    private final int userId;

    public SdpManagerServiceVerifyTokenFunction(byte[] token, long tokenHandle, int userId) {
        this.token = token;
        this.tokenHandle = tokenHandle;
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService._lambda$verifyToken$0(this.token, this.tokenHandle, this.userId, (ILockSettings) obj);
    }
}
