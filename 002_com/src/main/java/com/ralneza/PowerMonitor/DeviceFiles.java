/*
 * Reads small text values from files and formats the current or a given time as zero-padded digit
 * strings. getIntValueByFile parses what getStringValueByFile returns, and both turn every failure
 * into a fallback value rather than throwing. The time helpers join Calendar fields through add0,
 * so each field after the year takes two digits.
 */
package com.ralneza.PowerMonitor;

import android.util.Log;

import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import java.util.Calendar;

public class DeviceFiles {

    private static final String TAG = "ConfigManager";

    /**
     * Returns 0 for a null path, an unreadable file or text that is not a decimal int, so a stored
     * "0" and a failure look alike to callers; " 42\n" gives 42, while "4.2" gives 0.
     */
    public static int getIntValueByFile(String file) {
        String strValue = getStringValueByFile(file);
        int intValue = 0;

        if (strValue == null) {
            return intValue;
        }

        try {
            intValue = Integer.parseInt(strValue);
        } catch (NumberFormatException err) {
            Log.e(TAG, "[GetStatus] NumberFormatException occurs , parse fail , " + file + " = 0");
            return intValue;
        } catch (Exception err) {
            Log.e(TAG, "[GetStatus] parse fail, " + file + " = 0");
            err.printStackTrace();
            return intValue;
        }
        return intValue;
    }

    /**
     * A null path or any exception during the read yields null, so callers need only a null check.
     */
    public static String getStringValueByFile(String file) {
        String strValue = null;

        try {
            if (file == null) {
                return null;
            }

            strValue = PwlUtils.readFile(file, '\0');
            if (strValue != null) {

                if (PwlConst.DEBUG.DBG) {
                    Log.i(TAG, "[getStringValueByFile] [" + file + " = "+strValue+"]");
                }
                // Trimming removes surrounding whitespace such as a final newline, which
                // Integer.parseInt would otherwise reject.
                strValue = strValue.trim();
            } else {

                if (PwlConst.DEBUG.DBG) {
                    Log.i(TAG, "[getStringValueByFile] [" + file + " = null]");
                }
                return null;
            }

        } catch (Exception err) {
            err.printStackTrace();
            Log.e(TAG, "[GetStatus] parse fail, " + file + " = null");
            return null;
        }
        return strValue;
    }

    /**
     * Builds MMddHHmmss on the 24-hour clock; Calendar.MONTH counts from 0, hence the +1, so month
     * index 2, day 5 at 09:30:05 gives "0305093005".
     */
    public static String getTimeString() {
        Calendar mCalendar = Calendar.getInstance();
        int nSecond = mCalendar.get(Calendar.SECOND);
        int nMinute = mCalendar.get(Calendar.MINUTE);
        int nHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int nDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = mCalendar.get(Calendar.MONTH);

        String ret = add0(nMonth + 1) + add0(nDay) + add0(nHour) + add0(nMinute) + add0(nSecond);
        return ret;
    }

    public static String getTimeMinuteString() {
        Calendar mCalendar = Calendar.getInstance();
        int nMinute = mCalendar.get(Calendar.MINUTE);
        int nHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int nDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = mCalendar.get(Calendar.MONTH);
        int nYear = mCalendar.get(Calendar.YEAR);

        String ret = add0(nYear) + add0(nMonth + 1) + add0(nDay) + add0(nHour) + add0(nMinute);
        return ret;
    }

    /**
     * Parsing drops the month's leading zero, so "0305093005" becomes 305093005; values taken
     * within one year still sort in time order.
     */
    public static Long getTimeLong() {
        return Long.parseLong(getTimeString());
    }

    public static String getDate() {
        Calendar mCalendar = Calendar.getInstance();
        int nDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = mCalendar.get(Calendar.MONTH);
        int nYear = mCalendar.get(Calendar.YEAR);

        String ret = Integer.toString(nYear) + add0(nMonth + 1) + add0(nDay);
        return ret;
    }

    /**
     * Pads only values below 10: 7 becomes "07", while 12 and 123 are returned unchanged.
     */
    public static String add0(int input) {
        String output = Integer.toString(input);
        if (input < 10)
            output = "0" + output;
        return output;
    }

    /**
     * The timestamp is read in the default time zone of Calendar.getInstance before being
     * formatted as yyyyMMddHHmm.
     */
    public static String getTimeMinuteString(long timeStamp) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeStamp);
        return getTimeMinuteString(mCalendar);
    }

    public static String getTimeMinuteString(Calendar mCalendar) {
        int nMinute = mCalendar.get(Calendar.MINUTE);
        int nHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int nDay = mCalendar.get(Calendar.DAY_OF_MONTH);
        int nMonth = mCalendar.get(Calendar.MONTH);
        int nYear = mCalendar.get(Calendar.YEAR);

        String ret = add0(nYear) + add0(nMonth + 1) + add0(nDay) + add0(nHour) + add0(nMinute);
        return ret;
    }
}
