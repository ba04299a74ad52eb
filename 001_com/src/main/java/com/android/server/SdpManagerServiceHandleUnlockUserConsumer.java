/*
 * Consumer of a LockSettingsInternal. It passes the stored token handle, token array and userId to
 * SdpManagerService._lambda$handleUnlockUser$3 and returns nothing.
 */
package com.android.server;

import com.android.internal.widget.LockSettingsInternal;

import java.util.function.Consumer;

public final class SdpManagerServiceHandleUnlockUserConsumer implements Consumer {
    private final long tokenHandle;
    /**
     * Held by reference, not copied, so later changes to this array reach the delegate.
     */
    private final byte[] token;
    private final int userId;

    public SdpManagerServiceHandleUnlockUserConsumer(long tokenHandle, byte[] token, int userId) {
        this.tokenHandle = tokenHandle;
        this.token = token;
        this.userId = userId;
    }

    @Override
    public final void accept(Object obj) {
        SdpManagerService._lambda$handleUnlockUser$3(this.tokenHandle, this.token, this.userId, (LockSettingsInternal) obj);
    }
}
