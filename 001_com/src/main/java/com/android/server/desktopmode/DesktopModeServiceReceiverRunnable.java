/*
 * Packs a receiver, an Intent and an int so that DesktopModeService.Receiver._lambda$onReceive$0
 * can be called later with exactly those three values, in that order.
 */
package com.android.server.desktopmode;

import android.content.Intent;

public final class DesktopModeServiceReceiverRunnable implements Runnable {
    private final DesktopModeService.Receiver f$0;
    private final Intent f$1;
    private final int f$2;

    public DesktopModeServiceReceiverRunnable(DesktopModeService.Receiver receiver, Intent intent, int i) {
        this.f$0 = receiver;
        // Only the Intent reference is kept, so any extras changed on that object before run
        // executes are what the call sees.
        this.f$1 = intent;
        this.f$2 = i;
    }

    @Override // java.lang.Runnable
    public final void run() { DesktopModeService.Receiver._lambda$onReceive$0(this.f$0, this.f$1, this.f$2); }
}
