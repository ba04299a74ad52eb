/*
 * Holds a mobile connection record whose duration and count can be replaced through setters,
 * rendered as one "|"-terminated log line.
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class MobileConnectionState extends StatsdLog {

	private int mDuration;
	private int mCount;

	public MobileConnectionState(String startTime, String endTime, int duration, int count) {
		mTag = "MCS";
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration = duration;
		mCount = count;
	}

	@Override
	public String getInfoString() {
		// Duration comes before count here, the reverse of the scan records, so duration 60 and
		// count 2 give "<converted end>,MCS,60,2|".
		return String.format("%s%s%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mDuration, ",", mCount, "|");
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

}
