package com.ralneza.PowerMonitor.dataparser;

import java.util.Calendar;

/**
 * Parses "yyyyMMddHHmmss" local times fast: fastDate keeps the start of the text's day, so the
 * many times of one day that parse reads cost only the time-of-day arithmetic.
 */
public class FastDateParser {
    private String mDay = null;
    private long mDayStart;

    /** Takes the day of the text as the base for parse, when it differs from the one kept. */
    public void fastDate(String date) {
        String day = date.substring(0, 8);
        if (!day.equals(mDay)) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1,
                    Integer.parseInt(day.substring(6, 8)));
            mDayStart = c.getTimeInMillis();
            mDay = day;
        }
    }

    /** Epoch milliseconds of the text; fastDate must have been given its day. */
    public long parse(String date) {
        if (!date.startsWith(mDay)) {
            throw new IllegalStateException("day of " + date + " not set");
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mDayStart);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(8, 10)));
        c.set(Calendar.MINUTE, Integer.parseInt(date.substring(10, 12)));
        c.set(Calendar.SECOND, Integer.parseInt(date.substring(12, 14)));
        return c.getTimeInMillis();
    }
}
