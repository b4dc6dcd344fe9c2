package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "sharekey" preferences beside the country the guide detects.
 */
public class AppPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
    }

    public static boolean isGuideDone(Context context) {
        return prefs(context).getBoolean("guide_done", false);
    }

    public static void setGuideDone(Context context) {
        prefs(context).edit().putBoolean("guide_done", true).apply();
    }

    /** The chosen language's index; 0 follows the system. */
    public static int getLanguage(Context context) {
        return prefs(context).getInt("language", 0);
    }

    public static void setUserRegion(Context context, String region) {
        prefs(context).edit().putString("user_region", region).apply();
    }

    public static boolean isShowFloatTip(Context context) {
        return prefs(context).getBoolean("show_float_tip", true);
    }

    public static void setShowFloatTip(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_float_tip", show).apply();
    }

    public static boolean isFirstSearch(Context context) {
        return prefs(context).getBoolean("first_search", true);
    }

    public static void setFirstSearch(Context context, boolean first) {
        prefs(context).edit().putBoolean("first_search", first).apply();
    }

    public static void saveChannel(Context context, String channel) {
        prefs(context).edit().putString("channel", channel).apply();
    }

    /** When the offline database was last brought up to date; 0 before the first update. */
    public static long getLastUpdateTime(Context context) {
        return prefs(context).getLong("offline_update_time", 0);
    }

    public static void setLastUpdateTime(Context context, long time) {
        prefs(context).edit().putLong("offline_update_time", time).apply();
    }

    /** The server's version of the offline database held here; "" before the first update. */
    public static String getOfflineVersion(Context context) {
        return prefs(context).getString("offline_version", "");
    }

    public static void setOfflineVersion(Context context, String version) {
        prefs(context).edit().putString("offline_version", version).apply();
    }

    public static boolean isShowTopSpamsTip(Context context) {
        return prefs(context).getBoolean("show_top_spams_tip", true);
    }

    public static void setShowTopSpamsTip(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_top_spams_tip", show).apply();
    }

    /** How many numbers the user has reported from the missed-call card. */
    public static int getReportCounts(Context context) {
        return prefs(context).getInt("report_counts", 0);
    }

    public static void setReportCounts(Context context, int counts) {
        prefs(context).edit().putInt("report_counts", counts).apply();
    }

    /** Whether the rate prompt may still show (until the user rates). */
    public static boolean isShowRate(Context context) {
        return prefs(context).getBoolean("show_rate", true);
    }

    public static void setShowRate(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_rate", show).apply();
    }

    /** The rate prompt is not shown before this time (ms). */
    public static long getShowRateTime(Context context) {
        return prefs(context).getLong("show_rate_time", 0);
    }

    public static void setShowRateTime(Context context, long time) {
        prefs(context).edit().putLong("show_rate_time", time).apply();
    }

    /**
     * Whether the app has named a caller or warned of a spam call (the call screen counts them in
     * CallPrefs); the rate prompt waits for it.
     */
    public static boolean isSpamOrName(Context context) {
        return prefs(context).getInt("spam_name_count", 0) > 0;
    }
}
