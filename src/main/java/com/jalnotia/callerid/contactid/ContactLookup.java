/*
 * Runs Utils.findContact in the background and hands the id to the callback on the main thread. A
 * thrown exception is logged when logging is on. Both failures and negative results reach the
 * callback as 0.
 */
package com.jalnotia.callerid.contactid;

import android.os.AsyncTask;

import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.Utils;

/**
 * Finds the contact that has a number off the main thread; its id (for Contacts.CONTENT_URI) comes
 * back on it.
 */
public class ContactLookup {

    public static void lookupContactId(final String number, final ContactIdCallback callback) {
        // THREAD_POOL_EXECUTOR lets several lookups run in parallel instead of queueing on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long id = 0;
                try {
                    // Math.max folds any negative findContact result into 0, e.g. -1 becomes 0.
                    id = Math.max(0, Utils.findContact(EZCallApplication.getInstance(), number));
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("contacts", "contact id lookup failed: " + e);
                }
                return id;
            }

            @Override
            protected void onPostExecute(Long id) {
                callback.onContactId(id);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
