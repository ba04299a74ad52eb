/*
 * Writes the string stored under the stand_by_power_freq preference to the standby log; an empty
 * stored value makes write() skip it.
 */
package com.ralneza.PowerMonitor.abnormal;

import android.content.Context;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.SharedPrefsUtils;

public class StandByPower extends Alert {
	public StandByPower(Context context) {
		super(PwlConst.FILENAME.STAND_BY_LOG);

		mContent = SharedPrefsUtils.getStringPreference(context, "stand_by_power_freq", "");
	}
}
