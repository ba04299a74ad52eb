/*
 * Holds a Wi-Fi radio power record with three durations and one count, each replaceable through
 * its own setter, and renders them as one comma-separated log line tagged "WRP".
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class WifiRadioPowerState extends StatsdLog {

	private int mDuration1;
	private int mDuration2;
	private int mDuration3;
	private int mCount1;

	public WifiRadioPowerState(String startTime, String endTime, int duration1, int duration2, int duration3,
			int count1) {
		mTag = "WRP";
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration1 = duration1;
		mDuration2 = duration2;
		mDuration3 = duration3;
		mCount1 = count1;
	}

	@Override
	public String getInfoString() {
		// The order is duration1, duration2, duration3, count1, matching the mobile radio record:
		// 5, 6, 7 and 2 give "<converted end>,WRP,5,6,7,2|".
		return String.format("%s%s%s%s%s%s%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mDuration1, ",",
				mDuration2, ",", mDuration3, ",", mCount1, "|");
	}

	public void setCount1(int count1) {
		mCount1 = count1;
	}

	public void setDuration1(int duration1) {
		mDuration1 = duration1;
	}

	public void setDuration2(int duration2) {
		mDuration2 = duration2;
	}

	public void setDuration3(int duration3) {
		mDuration3 = duration3;
	}

}
