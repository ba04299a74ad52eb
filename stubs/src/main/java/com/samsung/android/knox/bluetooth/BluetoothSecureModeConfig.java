/* Stand-in for the knox SDK's Bluetooth secure mode settings (one switch a profile or mode). */
package com.samsung.android.knox.bluetooth;

public class BluetoothSecureModeConfig {
    public boolean scanMode;
    public boolean pairingMode;
    public boolean hfpEnable;
    public boolean a2dpEnable;
    public boolean hidEnable;
    public boolean hdpEnable;
    public boolean panEnable;
    public boolean oppEnable;
    public boolean pbapEnable;
    public boolean gattEnable;
    public boolean mapEnable;
    public boolean ftpEnable;
    public boolean sapEnable;
    public boolean whitelistEnable;
}
