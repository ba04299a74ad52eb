/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: answers the server's remote configuration (RCI) requests. */
package com.android.com.digi.connector.android.rci;

import java.io.InputStream;

public interface IAndroidRCIExtension {
    InputStream getDescriptorStream();

    String getSettingValue(String element, String attribute, int instance, String fromValue);

    String setSettingValue(String element, String attribute, String value, int instance, String fromValue);

    String handleZigbeeRequest(String xml);
}
