/*
 * Queries ContactRepository.findByNumber on AsyncTask's thread pool and passes the record to the
 * callback on the main thread. A DbException or any other exception is logged when logging is on
 * and delivered as null. Callers therefore cannot tell a failed read from a number that was never
 * cached.
 */
package com.jalnotia.callerid.contactsearch;

import android.os.AsyncTask;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.util.LogUtil;

/**
 * Reads a number's record from the search cache off the main thread; it comes back on it.
 */
public class ContactSearchClient {

    public static void searchContact(final String number, final ContactSearchCallback callback) {
        new AsyncTask<Void, Void, EZSearchContacts>() {
            @Override
            protected EZSearchContacts doInBackground(Void... params) {
                try {
                    return ContactRepository.getInstance().findByNumber(number);
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("search", "cache read failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(EZSearchContacts contacts) {
                callback.onContact(contacts);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
