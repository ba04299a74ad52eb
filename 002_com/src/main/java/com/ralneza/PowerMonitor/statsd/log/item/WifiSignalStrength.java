/*
 * Holds five duration buckets for a Wi-Fi signal strength record tagged "WSS", each replaceable
 * through a setter, and renders them after the converted end time as one log line.
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class WifiSignalStrength extends StatsdLog {

	private int mDuration1;
	private int mDuration2;
	private int mDuration3;
	private int mDuration4;
	private int mDuration5;

	public WifiSignalStrength(String startTime, String endTime, int duration1, int duration2, int duration3,
			int duration4, int duration5) {
		mTag = "WSS";
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration1 = duration1;
		mDuration2 = duration2;
		mDuration3 = duration3;
		mDuration4 = duration4;
		mDuration5 = duration5;
	}

	@Override
	public String getInfoString() {
		// The five durations appear in index order with no labels, so only position identifies
		// each bucket: 1, 0, 4, 9 and 2 give "<converted end>,WSS,1,0,4,9,2|". Reordering these
		// arguments changes the meaning of every line written.
		return String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mDuration1, ",",
				mDuration2, ",", mDuration3, ",", mDuration4, ",", mDuration5, "|");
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

	public void setDuration4(int duration4) {
		mDuration4 = duration4;
	}

	public void setDuration5(int duration5) {
		mDuration5 = duration5;
	}

}
