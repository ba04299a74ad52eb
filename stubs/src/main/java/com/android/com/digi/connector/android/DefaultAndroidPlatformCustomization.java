/* Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: base of an Android platform: its context and preferences. */
package com.android.com.digi.connector.android;

import android.content.Context;

import com.android.com.digi.connector.IPlatformCustomization;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;

public abstract class DefaultAndroidPlatformCustomization implements IPlatformCustomization {
    protected Context context;
    protected IConnectorPreferences manager;

    public DefaultAndroidPlatformCustomization(Context context) {
        this.context = context;
    }
}
