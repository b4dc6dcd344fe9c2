package com.jalnotia.callerid.util;

import android.util.Log;

/**
 * The app's debug log: callers check {@link #enabled} before they build a message.
 */
public class LogUtil {

    public static boolean enabled = false;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
