/*
 * Captures a UsbProfileGroupSettingsManager so that running it calls
 * UsbProfileGroupSettingsManager._lambda$scheduleWriteSettingsLocked$0 with that manager; the
 * Runnable keeps no other state and does no other work.
 */
package com.android.server.usb;

public final /* synthetic */ class _$$Lambda$UsbProfileGroupSettingsManager$MAX3FQRgKz30m0iTVgzUvp27Ed0 implements Runnable {
    private final /* synthetic */ UsbProfileGroupSettingsManager manager;

    public /* synthetic */ _$$Lambda$UsbProfileGroupSettingsManager$MAX3FQRgKz30m0iTVgzUvp27Ed0(UsbProfileGroupSettingsManager usbProfileGroupSettingsManager) {
        this.manager = usbProfileGroupSettingsManager;
    }

    @Override
    public final void run() {
        UsbProfileGroupSettingsManager._lambda$scheduleWriteSettingsLocked$0(this.manager);
    }
}
