/*
 * Wraps a UsbHostManager so that running it calls
 * UsbHostManager._lambda$XT3F5aQci4H6VWSBYBQQNSzpnvs with that manager; it keeps no other state.
 */
package com.android.server.usb;

public final /* synthetic */ class _$$Lambda$UsbHostManager$XT3F5aQci4H6VWSBYBQQNSzpnvs implements Runnable {
    private final /* synthetic */ UsbHostManager manager;

    public /* synthetic */ _$$Lambda$UsbHostManager$XT3F5aQci4H6VWSBYBQQNSzpnvs(UsbHostManager usbHostManager) {
        this.manager = usbHostManager;
    }

    @Override
    public final void run() {
        UsbHostManager._lambda$XT3F5aQci4H6VWSBYBQQNSzpnvs(this.manager);
    }
}
