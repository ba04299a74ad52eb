/*
 * Two static hooks that accept a Bluetooth name and a Bluetooth address, and ignore both.
 */
package com.android.server;

public class HwBluetoothManagerService {
    protected static void setBluetoothName(String name) {
    }

    protected static void setBluetoothMac(String address) {
    }
}
