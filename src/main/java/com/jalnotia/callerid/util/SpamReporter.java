package com.jalnotia.callerid.util;

/**
 * Called when the server refuses a search (status -20).
 */
public class SpamReporter {

    /** Notes the refusal in the debug log; the server says nothing more about it. */
    public static void reportSpam() {
        if (LogUtil.enabled)
            LogUtil.log("search", "the server refused the search (status -20)");
    }
}
