/*
 * Keeps the results of one power-log query window in static fields, and screens read them through
 * static getters. performParseStatusTime fills usage times and battery levels for a given range.
 * performParseAbnormalCountList records a start and end, and updateAbnormalCountList loads for
 * that window the abnormal, thermal, warning, battery-drop, wake-up and combined lists plus the
 * temperature status from PowerInfoProvider. Every writer holds the ParseResult class lock, and
 * nothing is fetched while PowerInfoProvider reports it is not initialised. The scalar getters
 * turn unset values into 0, while list getters may return null.
 */
package com.ralneza.PowerMonitor.dataparser;

import java.util.List;

public class ParseResult {
    private static List<LogProfile.AbnormalInfo> abnormalInfoList = null;
    private static List<LogProfile.AbnormalInfo> thermalInfoList = null;
    private static List<LogProfile.AbnormalInfo> warningInfoList = null;
    private static List<LogProfile.AbnormalInfo> batteryDropInfoList = null;
    private static List<LogProfile.AbnormalInfo> wakeUpFreqInfoList = null;
    private static List<LogProfile.AbnormalInfo> allInfoList = null;
    private static LogProfile.TempStatus tempStatus = null;
    private static Long callTime = null;
    private static Long gpsTime = null;
    private static Long wifiTime = null;
    private static Long mobileTime = null;
    private static Integer startBatteryLevel = null;
    private static Integer endBatteryLevel = null;
    private static Integer fastDropSize = null;
    private static Integer abnTempSize = null;

    /**
     * -1 in both marks that no window has been requested, and the no-argument
     * performParseAbnormalCountList then does nothing.
     */
    private static long mStartTime = -1;
    private static long mEndTime = -1;

    /**
     * Empties the current lists in place before reset() drops them, so a list returned earlier by
     * a getter is seen as empty too. allInfoList is only emptied here, since reset() does not null
     * it.
     */
    public static void clear() {
        synchronized (ParseResult.class) {
            if (abnormalInfoList != null) {
                abnormalInfoList.clear();
            }
            if (thermalInfoList != null) {
                thermalInfoList.clear();
            }
            if (warningInfoList != null) {
                warningInfoList.clear();
            }
            if (batteryDropInfoList != null) {
                batteryDropInfoList.clear();
            }
            if (allInfoList != null) {
                allInfoList.clear();
            }
            if (wakeUpFreqInfoList != null) {
                wakeUpFreqInfoList.clear();
            }

            // reset() takes the same class lock again, which Java's reentrant monitors allow.
            reset();
        }
    }

    /**
     * startTime and endTime bound every PowerInfoProvider query. When the provider is not initialised nothing
     * is stored, and earlier values, battery levels included, stay.
     */
    public static void performParseStatusTime(long startTime, long endTime, int startLevel, int endLevel) {

        synchronized (ParseResult.class) {
            if (PowerInfoProvider.isInit() == true) {
                callTime = PowerInfoProvider.getCallTime(startTime, endTime);
                gpsTime = PowerInfoProvider.getGpsTime(startTime, endTime);
                wifiTime = PowerInfoProvider.getWifiTime(startTime, endTime);
                mobileTime = PowerInfoProvider.getMobileTime(startTime, endTime);
                startBatteryLevel = startLevel;
                endBatteryLevel = endLevel;
            }
        }


    }

    /**
     * Refreshes only when the window differs from the stored one. The window is stored even when
     * the provider is not initialised and nothing loads, so a repeat call with the same bounds
     * will not retry, while the no-argument overload does.
     */
    public static void performParseAbnormalCountList(long mStartTime, long mEndTime) {

        synchronized (ParseResult.class) {
            if (ParseResult.mStartTime != mStartTime || ParseResult.mEndTime != mEndTime) {
                ParseResult.mStartTime = mStartTime;
                ParseResult.mEndTime = mEndTime;
                updateAbnormalCountList();
            }
        }
    }

    public static void performParseAbnormalCountList() {

        if (mStartTime == -1 && mEndTime == -1) {
            return;
        }
        updateAbnormalCountList();
    }

    /**
     * Queries with the stored mStartTime and mEndTime, so performParseAbnormalCountList must set
     * them first, or the bounds are -1.
     */
    public static void updateAbnormalCountList() {
        synchronized (ParseResult.class) {
            if (PowerInfoProvider.isInit() == true) {
                allInfoList = PowerInfoProvider.getAllCount(mStartTime, mEndTime);
                abnormalInfoList = PowerInfoProvider.getAbnormalCount(mStartTime, mEndTime);
                thermalInfoList = PowerInfoProvider.getThermalCount(mStartTime, mEndTime);
                warningInfoList = PowerInfoProvider.getWarningCount(mStartTime, mEndTime);
                batteryDropInfoList = PowerInfoProvider.getBatterydropCount(mStartTime, mEndTime);
                wakeUpFreqInfoList = PowerInfoProvider.getWakeUpFrequentlyCount(mStartTime, mEndTime);
                // Must follow the batteryDropInfoList assignment, because the counts are taken
                // from that list.
                countBatteryDropInfo();
                tempStatus = PowerInfoProvider.getTempInfo(mStartTime, mEndTime);

                Debug.Log("ParseResult", "Time=" + LogUtils.date2String(mStartTime) + "~" + LogUtils.date2String(mEndTime)
                        + " AbnormalSize=" + abnormalInfoList.size() + " ThermalSize=" + thermalInfoList.size()
                        + " WarningSize=" + warningInfoList.size() + " FastDropSize= " + fastDropSize + " AbnTempSize= " + abnTempSize
                        + " wakeUpFreqSize= " + wakeUpFreqInfoList.size());
            }
        }

    }

    /**
     * Counts entries that carry a fast-drop record and entries that carry an abnormal-temperature
     * record, and one entry can count in both. Example: three entries, one with both and one with
     * only a fast drop, give fastDropSize 2 and abnTempSize 1.
     */
    private static void countBatteryDropInfo() {
        fastDropSize = 0;
        abnTempSize = 0;

        if (batteryDropInfoList != null && batteryDropInfoList.size() > 0) {
            for (LogProfile.AbnormalInfo info : batteryDropInfoList) {
                if (info.getFastDrop() != null) {
                    fastDropSize++;
                }
                if (info.getAbnTemp() != null) {
                    abnTempSize++;
                }
            }
        }

        Debug.Log("countBatteryDropInfo", "fastDropSize=" + fastDropSize + " abnTempSize" + abnTempSize);

    }

    public static int getAbnTempSize() {
        return abnTempSize == null ? 0 : abnTempSize;
    }

    /**
     * Returns the stored field itself, which is null until a query has loaded it.
     */
    public static List<LogProfile.AbnormalInfo> getAbnormalInfoList() {
        return abnormalInfoList;
    }

    public static int getAbnormalSize() {
        return abnormalInfoList == null ? 0 : abnormalInfoList.size();
    }

    public static List<LogProfile.AbnormalInfo> getAllInfoList() {
        return allInfoList;
    }

    public static List<LogProfile.AbnormalInfo> getBatteryDropInfoList() {
        return batteryDropInfoList;
    }

    public static int getBatteryDropSize() {
        return batteryDropInfoList == null ? 0 : batteryDropInfoList.size();
    }

    /**
     * Usage times read 0 both before any query and after queries made while the provider was not
     * initialised.
     */
    public static long getCallTime() {
        return callTime == null ? 0 : callTime;
    }

    public static int getEndBatteryLevel() {
        return endBatteryLevel == null ? 0 : endBatteryLevel;
    }

    public static int getFastDropSize() {
        return fastDropSize == null ? 0 : fastDropSize;
    }

    public static long getGpsTime() {
        return gpsTime == null ? 0 : gpsTime;
    }

    public static long getMobileTime() {
        return mobileTime == null ? 0 : mobileTime;
    }

    public static int getStartBatteryLevel() {
        return startBatteryLevel == null ? 0 : startBatteryLevel;
    }

    public static LogProfile.TempStatus getTempStatus() {
        return tempStatus;
    }

    public static List<LogProfile.AbnormalInfo> getThermalInfoList() {
        return thermalInfoList;
    }

    public static int getThermalSize() {
        return thermalInfoList == null ? 0 : thermalInfoList.size();
    }

    public static List<LogProfile.AbnormalInfo> getWakeUpFreqInfoList() {
        return wakeUpFreqInfoList;
    }

    public static int getWakeUpFreqSize() {
        return wakeUpFreqInfoList == null ? 0 : wakeUpFreqInfoList.size();
    }

    public static List<LogProfile.AbnormalInfo> getWarningInfoList() {
        return warningInfoList;
    }

    public static int getWarningSize() {
        return warningInfoList == null ? 0 : warningInfoList.size();
    }

    public static long getWifiTime() {
        return wifiTime == null ? 0 : wifiTime;
    }

    /**
     * Sets fastDropSize and abnTempSize to 0 rather than null and restores the -1 window markers,
     * so the no-argument refresh stays idle until a new window is set.
     */
    public static void reset() {
        synchronized (ParseResult.class) {
            abnormalInfoList = null;
            thermalInfoList = null;
            warningInfoList = null;
            batteryDropInfoList = null;
            wakeUpFreqInfoList = null;
            tempStatus = null;
            callTime = null;
            gpsTime = null;
            wifiTime = null;
            mobileTime = null;
            startBatteryLevel = null;
            endBatteryLevel = null;
            fastDropSize = 0;
            abnTempSize = 0;
            mStartTime = -1;
            mEndTime = -1;
        }
    }
}
