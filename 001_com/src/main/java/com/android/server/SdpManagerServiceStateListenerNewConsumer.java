/*
 * Consumer bound to one StateListener. Each accepted value is cast to IBinder and passed, with the
 * listener, to StateListener._lambda$new$0.
 */
package com.android.server;

import android.os.IBinder;

import java.util.function.Consumer;

public final class SdpManagerServiceStateListenerNewConsumer implements Consumer {
    private final SdpManagerService.StateListener listener;

    public SdpManagerServiceStateListenerNewConsumer(SdpManagerService.StateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Object obj) {
        SdpManagerService.StateListener._lambda$new$0(this.listener, (IBinder) obj);
    }
}
