package com.jalnotia.callerid.util;

import com.jalnotia.callerid.main.EZCallApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Sends the app's usage events to the analytics service.
 */
public class Analytics {

    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String event) {
        MobclickAgent.onEvent(EZCallApplication.getInstance(), event);
    }
}
