package com.jalnotia.callerid.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens and lists show them.
 */
public class DateUtil {

    /** The day of the time, e.g. "2024-03-05". */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** The day of a call, in the user's medium date form (e.g. "Mar 5, 2024"). */
    public static String formatCallLogDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
