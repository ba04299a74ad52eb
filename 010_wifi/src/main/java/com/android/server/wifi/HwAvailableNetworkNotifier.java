/*
 * Supplies the connect-network message for the available-network notifier; both arguments are
 * ignored and an unaddressed message from the shared pool comes back.
 */
package com.android.server.wifi;

import android.net.wifi.ScanResult;
import android.os.Message;
import android.os.Messenger;

public class HwAvailableNetworkNotifier implements IHwAvailableNetworkNotifier {
    protected HwAvailableNetworkNotifier(AvailableNetworkNotifier availableNetworkNotifier) {
    }

    public Message getConnectNetworkMessage(ScanResult recommendation, Messenger mSrcMessenger) {
        return Message.obtain();
    }
}
