/*
 * Content provider standing in for the system call log, so the app's queries run against a real
 * table. onCreate makes an in-memory SQLite calls table, so a newly registered provider starts
 * empty. add writes a call through the content resolver, so whatever provider is registered for
 * the call log authority stores it. query, insert, update and delete pass straight to that table.
 */
package com.jalnotia.callerid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the system call log in the tests (Robolectric has none): the calls table in
 * SQLite, with the columns the app reads.
 */
public class CallLogStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that is lost with the provider object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT,"
                + " lookup_uri TEXT, photo_id INTEGER)");
        return true;
    }

    /** Adds a call to the log: its number, type (CallLog.Calls.*_TYPE) and cached name (or null). */
    static void add(String number, int type, String name) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.CACHED_NAME, name);
        // Stamped with the current time, so calls added later sort as newer by date.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // Needs the provider registered first, as the tests' setUp does.
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored, so a URI naming one call still queries the whole table filtered only
        // by the selection.
        return db.query("calls", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's insert returns -1 on failure, which yields a URI ending in -1 instead of an
        // exception.
        return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("calls", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("calls", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
