/*
 * Wraps a UsbMirrorLinkManager so that running it calls UsbMirrorLinkManager._lambda$systemReady$0
 * with that manager; the Runnable holds no other state.
 */
package com.android.server.usb;

public final /* synthetic */ class _$$Lambda$UsbMirrorLinkManager$LSRDSgzA34I8NC4MRB4o_Bxriiw implements Runnable {
    private final /* synthetic */ UsbMirrorLinkManager manager;

    public /* synthetic */ _$$Lambda$UsbMirrorLinkManager$LSRDSgzA34I8NC4MRB4o_Bxriiw(UsbMirrorLinkManager usbMirrorLinkManager) {
        this.manager = usbMirrorLinkManager;
    }

    @Override
    public final void run() {
        UsbMirrorLinkManager._lambda$systemReady$0(this.manager);
    }
}
