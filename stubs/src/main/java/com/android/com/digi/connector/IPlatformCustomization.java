/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: what the platform provides to the connector. */
package com.android.com.digi.connector;

import com.android.com.digi.connector.core.preferences.IConnectorPreferences;

public interface IPlatformCustomization {
    IConnectorPreferences getConnectorPreferences();

    boolean canReboot();

    void reboot();
}
