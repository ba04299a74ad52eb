/*
 * Contract for building the message used to connect to a recommended scan result.
 */
package com.android.server.wifi;

import android.net.wifi.ScanResult;
import android.os.Message;
import android.os.Messenger;

public interface IHwAvailableNetworkNotifier {
    Message getConnectNetworkMessage(ScanResult scanResult, Messenger messenger);
}
