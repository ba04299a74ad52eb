/*
 * Consumer that passes the stored userId and the given ILockSettings to
 * VirtualLockClient._lambda$clearLock$1 and discards any result.
 */
package com.android.server;

import com.android.internal.widget.ILockSettings;

import java.util.function.Consumer;

public final class SdpManagerServiceVirtualLockClientClearLockConsumer implements Consumer {
    private final int userId;

    public SdpManagerServiceVirtualLockClientClearLockConsumer(int userId) {
        this.userId = userId;
    }

    @Override
    public final void accept(Object obj) {
        SdpManagerService.VirtualLockClient._lambda$clearLock$1(this.userId, (ILockSettings) obj);
    }
}
