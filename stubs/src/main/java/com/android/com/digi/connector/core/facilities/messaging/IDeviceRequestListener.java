/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: answers the device requests the server sends. */
package com.android.com.digi.connector.core.facilities.messaging;

public interface IDeviceRequestListener {
    String handleDeviceRequest(String target, byte[] request);

    String handleDeviceRequest(String target, String request);
}
