/*
 * Base for statsd log entries that hold start time, end time and tag strings, while subclasses
 * build their info string.
 */
package com.ralneza.PowerMonitor.statsd.log;

public abstract class StatsdLog {
    protected String mStartTime = "";
    protected String mEndTime = "";

    /**
     * Normalizes numeric text through Long, e.g. "007" becomes "7"; non-numeric input is returned
     * unchanged.
     */
    protected String convertTime(String time)
    {
        String result = time;
        try {
            result = String.valueOf(Long.valueOf(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected String mTag = "";

    public abstract String getInfoString();

    public String getStartTime() { return mStartTime; }
    public String getEndTime() { return mEndTime; }
    public String getTag() { return mTag; }
}
