/*
 * Records a high-consumption interval as a start,stop stamp pair in the high-power log.
 */
package com.ralneza.PowerMonitor.abnormal;

import com.ralneza.Utils.PwlConst;

public class HighConsumption extends Alert {
	public HighConsumption(long startTimeMillis, long stopTimeMillis) {
		super(PwlConst.FILENAME.HIGH_POWER_LOG, startTimeMillis, stopTimeMillis);
	}
}
