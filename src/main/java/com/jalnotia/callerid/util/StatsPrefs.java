package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts of how the call screen's searches went, kept in the app's "sharekey" preferences.
 */
public class StatsPrefs {

    private static void count(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** The detail search knew the number. */
    public static void recordSearchSuccess(Context context) {
        count(context, "stat_search_success");
    }

    /** The detail search named the number. */
    public static void recordNameSuccess(Context context) {
        count(context, "stat_name_success");
    }

    /** The detail search found the number to be spam. */
    public static void recordSpamFound(Context context) {
        count(context, "stat_spam_found");
    }

    /** The detail search located the number. */
    public static void recordLocationSuccess(Context context) {
        count(context, "stat_location_success");
    }

    /** A supplementary search was sent. */
    public static void markSearchStart(Context context) {
        count(context, "stat_buyu_start");
    }

    /** The supplementary search knew the number. */
    public static void markFaildErrorLog(Context context) {
        count(context, "stat_buyu_success");
    }
}
