/*
 * start zeroes the time of day and, for a month or a year, also moves back to the first day and,
 * for a year, to the first month. end adds one unit of the same field to that start and subtracts
 * one millisecond.
 */
package com.dorvitix.jizhang.util;

import com.dorvitix.jizhang.Config;

import java.util.Calendar;

/**
 * Bounds of the day, month and year holding a time, in Config.TIME_ZONE. Each end is the last
 * millisecond before the next start.
 */
public class TimeUtils {
    private static Calendar start(long ts, int field) {
        Calendar c = Calendar.getInstance(Config.TIME_ZONE);
        c.setTimeInMillis(ts);
        if (field == Calendar.YEAR) c.set(Calendar.MONTH, 0);
        if (field != Calendar.DAY_OF_MONTH) c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static long end(long ts, int field) {
        Calendar c = start(ts, field);
        // For a time on 31 January, the month start is 1 January 00:00:00.000. Adding one month
        // gives 1 February, and minus 1 ms gives 31 January 23:59:59.999.
        c.add(field, 1);
        return c.getTimeInMillis() - 1;
    }

    public static long getDayStart(long ts) {
        return start(ts, Calendar.DAY_OF_MONTH).getTimeInMillis();
    }

    public static long getDayEnd(long ts) {
        return end(ts, Calendar.DAY_OF_MONTH);
    }

    public static long getMonthStart(long ts) {
        return start(ts, Calendar.MONTH).getTimeInMillis();
    }

    public static long getMonthEndTime(long ts) {
        return end(ts, Calendar.MONTH);
    }

    public static long getYearStart(long ts) {
        return start(ts, Calendar.YEAR).getTimeInMillis();
    }

    public static long getYearEndTime(long ts) {
        return end(ts, Calendar.YEAR);
    }
}
