/*
 * Formats times and reads the month in Config.TIME_ZONE, so the results follow the app's zone
 * rather than the device's.
 */
package com.dorvitix.jizhang.util;

import com.dorvitix.jizhang.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {
    public static String getStringFromLong(long time, String pattern) {
        // A new formatter per call, because one SimpleDateFormat must not be shared across
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(Config.TIME_ZONE);
        return format.format(time);
    }

    /**
     * The current month, 1 to 12.
     */
    public static int getNowMonth() {
        return Calendar.getInstance(Config.TIME_ZONE).get(Calendar.MONTH) + 1;
    }
}
