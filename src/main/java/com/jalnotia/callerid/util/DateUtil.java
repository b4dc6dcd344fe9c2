package com.jalnotia.callerid.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the lists show them.
 */
public class DateUtil {

    /** The day of a call, in the user's medium date form (e.g. "Mar 5, 2024"). */
    public static String formatCallLogDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }
}
