/*
 * Adapts the default Android platform customization for the cloud connector. It supplies the given
 * preferences manager, creating one from the context if none was passed, and lets the connector
 * reboot the device.
 */
package com.android.server.cloudconnector;

import android.content.Context;
import android.os.PowerManager;

import com.android.com.digi.connector.android.DefaultAndroidPlatformCustomization;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;

public class CloudConnectorPlatformCustomization extends
		DefaultAndroidPlatformCustomization {

	private final static String REBOOT_REASON = "Cloud Connector requested reboot";
	
	public CloudConnectorPlatformCustomization(Context context, CloudConnectorPreferencesManager manager) {
		super(context);
		this.manager = manager;
	}
	
	@Override
	public IConnectorPreferences getConnectorPreferences(){
		if(manager == null){
			manager = new CloudConnectorPreferencesManager(context);
		}		
		return manager;
	}

	@Override
	public boolean canReboot() {
		return true;
	}

	@Override
	public void reboot() {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    // PowerManager.reboot needs the REBOOT permission and does not return when the reboot goes
	    // ahead.
	    pm.reboot(REBOOT_REASON);
	}

}
