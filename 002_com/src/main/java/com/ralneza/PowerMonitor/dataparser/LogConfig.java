/*
 * Holds shared, mutable log-loading settings: the source path and whether it is a directory or a
 * zip, error-log (APR) mode, the year, a start time and the log version. checkLogIntervalDay and
 * checkLogVersion filter files one at a time against state set earlier, so set the start time, and
 * call reset() between loads, before files are checked.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import com.ralneza.Utils.PwlConst;

public class LogConfig {
    public static LogConfig logConfig = new LogConfig();
    public String loadPath;
    public boolean isDirectory;
    public boolean isZip;
    public boolean isAprMode;

    public String year;
    public long logStartTime;
    public String errorLogPath;
    public int logVersion;

    public LogConfig() {
        loadPath = PwlConst.PATHNAME.APP_DIR;

        isDirectory = true;
        isZip = false;

        isAprMode = false;

        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        logStartTime = -1;

        errorLogPath = "";
        logVersion = -1;
    }

    public static LogConfig getInstance() {
        return logConfig;
    }

    public void reset() {
        loadPath = PwlConst.PATHNAME.APP_DIR;

        isDirectory = true;
        isZip = false;

        isAprMode = false;

        year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        logStartTime = -1;

        errorLogPath = "";
        logVersion = -1;
    }

    public void setAPRMode(String path) {
        isAprMode = true;
        errorLogPath = path;
    }

    public void setYear(String mYear) {
        Debug.Log("setYear", mYear);
        year = mYear;
    }

    /**
     * Rejects a file only when the number before its first "_" parses and is not above
     * logStartTime. An unset start time, a name with no "_", or a non-numeric prefix all pass.
     * Example: with logStartTime 500, "500_a" is rejected and "501_a" is kept.
     */
    public boolean checkLogIntervalDay(String fileName) {
        // file names start with their timestamp, followed by "_"
        if (logStartTime == -1) {
            return true;
        }

        int index = fileName.indexOf("_");
        String timeString;
        if (index < 0) {
            return true;
        }
        else {
            timeString = fileName.substring(0, index);
        }

        long time;
        try {
            time = Long.parseLong(timeString);
        } catch (NumberFormatException e) {
            return true;
        }

        if (time > logStartTime) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The first parsable version fixes logVersion until reset(). Later files pass only if they
     * match it, and files whose version parses to -1 always pass.
     */
    public boolean checkLogVersion(String fileName) {
        int version = LogUtils.parseLogVersion(fileName);
        if (version == -1) {
            return true;
        }
        else if (logVersion == -1) {
            logVersion = version;
            Debug.Log("ReadFile", "Log Version: " + version);
            return true;
        }
        else if (logVersion == version) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * A path that is neither a directory nor a zip leaves both flags as they were.
     */
    public void setLoadPath(String path) {
        Debug.Log("setLoadPath", path);
        loadPath = path;

        if (LogUtils.isDirectory(path)) {
            isZip = false;
            isDirectory = true;
        }
        else {
            if (LogUtils.checkExtension(path, "zip")) {
                isZip = true;
                isDirectory = false;
            }
        }
    }

    /**
     * Floors to local midnight intervalDay-1 days back (add the offset, divide and multiply by a
     * day, subtract the offset), then adds 23 hours, so intervalDay 1 gives 23:00 today. A value
     * of zero or less leaves logStartTime as it was but still logs it.
     */
    public void setLogIntervalDay(int intervalDay) {
        Date date = new Date();
        long localOffset = 0;

        if (intervalDay > 0) {
            localOffset = TimeZone.getDefault().getRawOffset();

            long dayOffset = 24 * 60 * 60 * 1000L * (intervalDay - 1);
            long hourOffset = 23 * 60 * 60 * 1000;
            logStartTime = ((date.getTime() - dayOffset + localOffset) / (1000 * 60 * 60 * 24) * (24 * 60 * 60 * 1000)) - localOffset + hourOffset;
        }
        Debug.Log("ReadFile", "setLogIntervalDay: " + LogUtils.date2String(new Date(logStartTime)));
    }

    public void setLogStartTime(long startTime) {
        logStartTime = startTime - 23 * 60 * 60 * 1000;
        Debug.Log("ReadFile", "setLogStartTime: " + LogUtils.date2String(new Date(startTime)));
    }
}
