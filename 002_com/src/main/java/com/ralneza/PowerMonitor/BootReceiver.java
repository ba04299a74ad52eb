/*
 * Handles the boot broadcast by clearing one stored preference and then starting
 * BootReceiverService, unless PwlUtils says the service should stay stopped.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralneza.Utils.PwlUtils;
import com.ralneza.Utils.SharedPrefsUtils;

/**
 * Receives the boot signal and starts BootReceiverService.
 */

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is cleared before the stop check, so it happens on every boot, even when nothing is
		// started.
		SharedPrefsUtils.removePreference(context,
				"stand_by_power_freq");

		boolean stopService = PwlUtils.isStopService(context);
		if (stopService) {
			return;
		}

		final Intent newIntent = new Intent(context, BootReceiverService.class);
		context.startService(newIntent);
	}
}
