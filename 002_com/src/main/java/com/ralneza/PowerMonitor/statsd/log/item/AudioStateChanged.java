/*
 * Holds one audio state record and renders it as a single log line of converted end time, tag
 * "ASC" and duration, ending with "|".
 */
package com.ralneza.PowerMonitor.statsd.log.item;

import com.ralneza.PowerMonitor.statsd.log.StatsdLog;

public class AudioStateChanged extends StatsdLog {

	private int mDuration;
	
	public AudioStateChanged(String startTime, String endTime, int duration) {
		mTag = "ASC";
		mStartTime = startTime;
		mEndTime = endTime;
		mDuration = duration;
	}

	@Override
	public String getInfoString() {
		return String.format("%s%s%s%s%s%s", convertTime(mEndTime), ",", mTag, ",", mDuration, "|");
	}

}
