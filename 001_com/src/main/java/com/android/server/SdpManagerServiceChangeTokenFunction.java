/*
 * Function applied to an ILockSettings. apply forwards the old token and handle, the new token and
 * handle, and the userId to SdpManagerService._lambda$changeToken$1 and returns its result as
 * Object.
 */
package com.android.server;

import com.android.internal.widget.ILockSettings;

import java.util.function.Function;

public final class SdpManagerServiceChangeTokenFunction implements Function {
    /**
     * Both token arrays are held by reference, not copied, so any change made to them before apply
     * runs is what the delegate receives.
     */
    private final byte[] oldToken;
    private final long oldHandle;
    private final byte[] newToken;
    private final long newHandle;
    private final int userId;

    public SdpManagerServiceChangeTokenFunction(byte[] oldToken, long oldHandle, byte[] newToken, long newHandle, int userId) {
        this.oldToken = oldToken;
        this.oldHandle = oldHandle;
        this.newToken = newToken;
        this.newHandle = newHandle;
        this.userId = userId;
    }

    @Override
    public final Object apply(Object obj) {
        return SdpManagerService._lambda$changeToken$1(this.oldToken, this.oldHandle, this.newToken, this.newHandle, this.userId, (ILockSettings) obj);
    }
}
