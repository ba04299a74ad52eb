/*
 * Consumer bound to one StateListener. Each accepted value is cast to IBinder and passed, with the
 * listener, to StateListener._lambda$dispose$1.
 */
package com.android.server;

import android.os.IBinder;

import java.util.function.Consumer;

public final class SdpManagerServiceStateListenerDisposeConsumer implements Consumer {
    private final SdpManagerService.StateListener listener;

    public SdpManagerServiceStateListenerDisposeConsumer(SdpManagerService.StateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        SdpManagerService.StateListener._lambda$dispose$1(this.listener, (IBinder) obj);
    }
}
