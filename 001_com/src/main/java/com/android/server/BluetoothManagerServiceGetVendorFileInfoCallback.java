/*
 * HIDL callback for IBTVendor.getVendorFileInfo. onValues passes the success flag and the string
 * value, with the caller's HidlSupport.Mutable holder, to
 * BluetoothManagerService._lambda$getFileService$0.
 */
package com.android.server;

import android.os.HidlSupport;

import vendor.samsung.hardware.bluetooth.V1_0.IBTVendor;

public final class BluetoothManagerServiceGetVendorFileInfoCallback implements IBTVendor.getVendorFileInfoCallback {
    private final HidlSupport.Mutable holder;

    public BluetoothManagerServiceGetVendorFileInfoCallback(HidlSupport.Mutable holder) {
        this.holder = holder;
    }

    @Override
    public final void onValues(boolean success, String value) {
        BluetoothManagerService._lambda$getFileService$0(this.holder, success, value);
    }
}
