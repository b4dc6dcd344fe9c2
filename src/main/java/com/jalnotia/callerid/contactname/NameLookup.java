/*
 * Calls AppUtils.getContactName in the background and passes the result to the callback on the
 * main thread. A thrown exception is logged when logging is on and reported as null, just like a
 * number with no name.
 */
package com.jalnotia.callerid.contactname;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.LogUtil;

/**
 * Looks a number up in the contacts off the main thread; the name (or null) comes back on it.
 */
public class NameLookup {

    public static void lookupName(Context context, final String number, final NameCallback callback) {
        // The application context is captured so the background task holds no reference to an
        // Activity passed in.
        final Context app = context.getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return AppUtils.getContactName(app, number);
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("contacts", "name lookup failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String name) {
                callback.onName(name);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
