/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: the connector's settings. */
package com.android.com.digi.connector.core.preferences;

public interface IConnectorPreferences {
    String readParameter(String name);

    void writeParameter(String name, String value);

    String getDeviceID();
}
