/*
 * HIDL callback for IBTVendor.getVendorProperty. onValues passes the success flag and the string
 * value, with the caller's HidlSupport.Mutable holder, to
 * BluetoothManagerService._lambda$getPropertyService$1.
 */
package com.android.server;

import android.os.HidlSupport;

import vendor.samsung.hardware.bluetooth.V1_0.IBTVendor;

public final class BluetoothManagerServiceGetVendorPropertyCallback implements IBTVendor.getVendorPropertyCallback {
    private final HidlSupport.Mutable holder;

    public BluetoothManagerServiceGetVendorPropertyCallback(HidlSupport.Mutable holder) {
        this.holder = holder;
    }

    @Override
    public final void onValues(boolean success, String value) {
        BluetoothManagerService._lambda$getPropertyService$1(this.holder, success, value);
    }
}
