/*
 * Stand-in for the OEM members of android.bluetooth.BluetoothHeadset for two hands-free devices at
 * once: isDualHfConnected() (two or more connected), switchAudio() (the call audio moves to the
 * connected device that is not the active one).
 */
package android.bluetooth;

import java.util.List;

public final class BluetoothHeadsetExt {
    private BluetoothHeadsetExt() {
    }

    public static boolean isDualHfConnected(BluetoothHeadset headset) {
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        return devices != null && devices.size() > 1;
    }

    /** False when there is no other connected device to switch to. */
    public static boolean switchAudio(BluetoothHeadset headset) {
        BluetoothDevice active = headset.getActiveDevice();
        for (BluetoothDevice device : headset.getConnectedDevices()) {
            if (!device.equals(active)) {
                return headset.setActiveDevice(device);
            }
        }
        return false;
    }
}
