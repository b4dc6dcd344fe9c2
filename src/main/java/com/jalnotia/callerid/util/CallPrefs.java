package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnotia.callerid.main.EZCallApplication;

/**
 * What the call screen's searches keep between calls, in the app's "sharekey" preferences.
 */
public class CallPrefs {

    private static SharedPreferences prefs() {
        return EZCallApplication.getInstance().getSharedPreferences("sharekey", Context.MODE_PRIVATE);
    }

    /** Whether the last caller looked up was found to be spam. */
    public static void setSpamFlag(boolean spam) {
        prefs().edit().putBoolean("spam_flag", spam).apply();
    }

    /** 1 once the count of callers identified (by spam label or name) is no longer kept. */
    public static int getSpamCheckState() {
        return prefs().getInt("spam_check_state", 0);
    }

    /** How many callers the searches identified, by spam label or by name. */
    public static int getSpamNameCount() {
        return prefs().getInt("spam_name_count", 0);
    }

    public static void setSpamNameCount(int count) {
        prefs().edit().putInt("spam_name_count", count).apply();
    }

    /**
     * The time (ms) before which the supplementary search is not sent again; the server sets it
     * when it asks the app to retry later.
     */
    public static long getSearchBlockTime() {
        return prefs().getLong("search_retry_time", 0);
    }

    public static void setSearchRetryTime(long time) {
        prefs().edit().putLong("search_retry_time", time).apply();
    }

    /** Whether the app's allowance of supplementary searches is used up. */
    public static boolean isSearchTokenMax() {
        return prefs().getBoolean("search_token_max", false);
    }

    /** Whether the server asked for the supplementary search to be sent again later. */
    public static void setSearchRetry(boolean retry) {
        prefs().edit().putBoolean("search_retry", retry).apply();
    }
}
