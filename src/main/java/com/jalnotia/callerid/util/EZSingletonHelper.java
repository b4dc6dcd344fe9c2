package com.jalnotia.callerid.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The app's lookups and server calls.
 */
public class EZSingletonHelper {

    /** The contact id behind a contact Uri (as the system's edit intent sends it), or -1. */
    public static long getContactId(Context context, Uri contactUri) {
        long id = -1;
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        return id;
    }
}
