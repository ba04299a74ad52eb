/*
 * Records a thermal interval as a start,stop stamp pair in the thermal log.
 */
package com.ralneza.PowerMonitor.abnormal;

import com.ralneza.Utils.PwlConst;

public class Thermal extends Alert {
	public Thermal(long startTimeMillis, long stopTimeMillis) {
		super(PwlConst.FILENAME.THERMAL_LOG, startTimeMillis, stopTimeMillis);
	}
}
