/*
 * Consumer applied to an ILockSettings. It forwards password, savedPassword, quality and userId,
 * in that order, to VirtualLockClient._lambda$setPassword$0.
 */
package com.android.server;

import com.android.internal.widget.ILockSettings;

import java.util.function.Consumer;

public final class SdpManagerServiceVirtualLockClientSetPasswordConsumer implements Consumer {
    private final String password;
    /**
     * Both password strings share one type, so swapping constructor arguments would compile yet
     * pass them in the wrong order.
     */
    private final String savedPassword;
    private final int quality;
    private final int userId;

    public SdpManagerServiceVirtualLockClientSetPasswordConsumer(String password, String savedPassword, int quality, int userId) {
        this.password = password;
        this.savedPassword = savedPassword;
        this.quality = quality;
        this.userId = userId;
    }

    @Override
    public final void accept(Object obj) {
        SdpManagerService.VirtualLockClient._lambda$setPassword$0(this.password, this.savedPassword, this.quality, this.userId, (ILockSettings) obj);
    }
}
