/*
 * Captures a UsbPortManager and an Intent so that running it later passes both, unchanged, to
 * UsbPortManager._lambda$sendPortChangedBroadcastLocked$0; the Runnable does no work beyond that
 * call.
 */
package com.android.server.usb;

import android.content.Intent;

public final /* synthetic */ class _$$Lambda$UsbPortManager$FUqGOOupcl6RrRkZBk_BnrRQyPI implements Runnable {
    private final /* synthetic */ UsbPortManager manager;
    private final /* synthetic */ Intent intent;

    public /* synthetic */ _$$Lambda$UsbPortManager$FUqGOOupcl6RrRkZBk_BnrRQyPI(UsbPortManager usbPortManager, Intent intent) {
        this.manager = usbPortManager;
        this.intent = intent;
    }

    @Override
    public final void run() {
        UsbPortManager._lambda$sendPortChangedBroadcastLocked$0(this.manager, this.intent);
    }
}
