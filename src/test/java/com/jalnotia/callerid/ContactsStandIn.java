package com.jalnotia.callerid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stands in for the system contacts provider in the tests (Robolectric has none): raw contacts
 * and their data rows in SQLite, with the phone, phone-lookup and contact views the app reads.
 * Each raw contact is its own contact (contact id = raw contact id); there are no photos.
 */
public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        // A name row's display name is data1 once set, else the given name (data2).
        db.execSQL("CREATE VIEW phones AS SELECT d._id, d.raw_contact_id, d.raw_contact_id AS contact_id,"
                + " d.data1, d.data2, d.data3, (SELECT COALESCE(n.data1, n.data2) FROM data n"
                + " WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                + "') AS display_name, NULL AS photo_id, d.raw_contact_id AS sort_key FROM data d WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPath();
        if (path.equals("/data/phones")) {
            return db.query("phones", projection, selection, args, null, null, order);
        } else if (path.startsWith("/phone_lookup/")) {
            return db.rawQuery("SELECT contact_id AS _id, display_name, data1 AS number FROM phones WHERE data1 = ?",
                    new String[]{uri.getLastPathSegment()});
        } else if (path.matches("/contacts/\\d+")) {
            return db.rawQuery("SELECT _id FROM raw_contacts WHERE _id = ?", new String[]{uri.getLastPathSegment()});
        } else if (path.equals("/raw_contacts") || path.equals("/data")) {
            return db.query(path.substring(1), projection, selection, args, null, null, order);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPath().substring(1), "_id", values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPath().substring(1), values, selection, args);
    }

    /** Deleting a raw contact deletes its data rows too, as the system does for a phone-only contact. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(uri.getPath().substring(1), selection, args);
        db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
