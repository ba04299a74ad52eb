/*
 * Holds a Wi-Fi scan record whose count and duration can be replaced after construction through
 * setters, rendered as one "|"-terminated log line.
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class WifiScanState extends StatsdLog {

	private int mCount;
	private int mDuration;

	public WifiScanState(String startTime, String endTime, int count, int duration) {
		mTag = "WSC";
		mStartTime = startTime;
		mEndTime = endTime;
		mCount = count;
		mDuration = duration;
	}

	@Override
	public String getInfoString() {
		// Count comes before duration, as in the BLE scan record, so count 3 and duration 40 give
		// "<converted end>,WSC,3,40|".
		return String.format("%s%s%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mCount, ",", mDuration, "|");
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

}
