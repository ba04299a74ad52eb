/* Stand-in for the knox SDK's Bluetooth secure mode whitelist entry (device name, class of device, service UUIDs). */
package com.samsung.android.knox.bluetooth;

public class BluetoothSecureModeWhitelistConfig {
    public String name;
    public int cod;
    public String[] uuids;

    public BluetoothSecureModeWhitelistConfig(String name, int cod, String[] uuids) {
        this.name = name;
        this.cod = cod;
        this.uuids = uuids;
    }
}
