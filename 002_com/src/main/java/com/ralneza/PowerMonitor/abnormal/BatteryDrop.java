/*
 * Records one battery-drop instant as a stamped line in the battery-drop log.
 */
package com.ralneza.PowerMonitor.abnormal;

import com.ralneza.Utils.PwlConst;

public class BatteryDrop extends Alert {
	public BatteryDrop(long timeMillis) {
		super(PwlConst.FILENAME.BATTERY_DROP_LOG, timeMillis);
	}
	
}
