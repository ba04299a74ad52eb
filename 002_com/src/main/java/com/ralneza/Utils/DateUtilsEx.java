/*
 * Turns the gap between two millisecond timestamps into a short English phrase of whole days,
 * truncating, so a 36-hour gap counts as one day.
 */
package com.ralneza.Utils;

public class DateUtilsEx {

    public static String getRelativeDayString(long now, long then) {
        long diff = Math.abs(then - now);
        long days = diff / (1000 * 60 * 60 * 24);
        boolean past = then > now;
        if (days == 1) {
            return past ? "yesterday" : "tomorrow";
        } else if (days == 0) {
            return "today";
        } else {
            return past ? days + " days ago." : "in " + days + " days.";
        }
    }

}
