package com.jalnotia.callerid.contactid;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.LogUtil;

/**
 * Finds the contact that has a number off the main thread; its id (for Contacts.CONTENT_URI) comes
 * back on it.
 */
public class ContactLookup {

    public static void lookupContactId(final String number, final ContactIdCallback callback) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                long id = 0;
                try {
                    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                    Cursor cursor = EZCallApplication.getInstance().getContentResolver().query(uri,
                            new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            id = cursor.getLong(0);
                        }
                        cursor.close();
                    }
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
