/*
 * Holds one Bluetooth connection record and renders it as converted end time, tag "BCS" and
 * duration, comma-separated and ending with "|". The start time is stored but not printed.
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class BluetoothConnectionState extends StatsdLog {

	private int mDuration;

	public BluetoothConnectionState(String startTime, String endTime, int duration) {
		mTag = "BCS";
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration = duration;
	}

	@Override
	public String getInfoString() {
		return String.format("%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mDuration, "|");
	}

}
