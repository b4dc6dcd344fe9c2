package com.jalnotia.callerid.callrecorder.util;

import java.util.Calendar;

/**
 * Date tests for the recordings list.
 */
public class DateUtils {

    /** Whether the time (ms) falls on today's date. */
    public static boolean IsToday(long ms) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(ms);
        Calendar today = Calendar.getInstance();
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
