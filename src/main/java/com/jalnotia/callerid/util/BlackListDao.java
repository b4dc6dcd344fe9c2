package com.jalnotia.callerid.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.PhoneNumberUtils;

import com.jalnotia.callerid.bean.EZBlackList;

import java.util.ArrayList;
import java.util.List;

/**
 * The block list, in block.db (EZCustomBlockHelper): the listed numbers (table blacklist) and the
 * custom entries (table customblock: calls whose number begins with one are blocked too). Also
 * tells which comments the user has reported (EZCommentHelper).
 */
public class BlackListDao {

    /** A customblock row's type: numbers that begin with it are blocked. */
    public static final int TYPE_BEGINS_WITH = 1;

    /** The open databases, shared by all instances, and the app they belong to. */
    private static Context app;
    private static EZCustomBlockHelper blockHelper;
    private static EZCommentHelper commentHelper;
    private final SQLiteDatabase db;

    public BlackListDao(Context context) {
        synchronized (BlackListDao.class) {
            if (app != context.getApplicationContext()) {
                app = context.getApplicationContext();
                blockHelper = new EZCustomBlockHelper(app);
                commentHelper = new EZCommentHelper(app);
            }
        }
        db = blockHelper.getWritableDatabase();
        db.execSQL("create table if not exists blacklist (_id integer primary key, name text, number text, is_myblock text)");
    }

    /**
     * Whether calls from this number are blocked: it is listed (the same number, with or without its
     * country code), or it begins with a custom entry.
     */
    public boolean isBlocked(String number) {
        String digits = AppUtils.parseNumber(number);
        if (digits.length() == 0) {
            return false;
        }
        for (EZBlackList entry : findAll()) {
            if (PhoneNumberUtils.compare(digits, AppUtils.parseNumber(entry.getNumber()))) {
                return true;
            }
        }
        for (String begin : findAllCustom()) {
            if (digits.startsWith(AppUtils.parseNumber(begin))) {
                return true;
            }
        }
        return false;
    }

    /** Lists the number; returns the new row's id. */
    public long insert(EZBlackList entry) {
        ContentValues values = new ContentValues();
        values.put("name", entry.getName());
        values.put("number", entry.getNumber());
        values.put("is_myblock", entry.getIs_myblock());
        return db.insert("blacklist", null, values);
    }

    /** The listed numbers, the newest first. */
    public List<EZBlackList> findAll() {
        List<EZBlackList> list = new ArrayList<EZBlackList>();
        Cursor cursor = db.query("blacklist", new String[]{"_id", "name", "number", "is_myblock"},
                null, null, null, null, "_id desc");
        while (cursor.moveToNext()) {
            EZBlackList entry = new EZBlackList();
            entry.setId(cursor.getString(0));
            entry.setName(cursor.getString(1));
            entry.setNumber(cursor.getString(2));
            entry.setIs_myblock(cursor.getString(3));
            list.add(entry);
        }
        cursor.close();
        return list;
    }

    /** Adds a custom entry: calls whose number begins with it are blocked. */
    public void insertCustom(String begin) {
        ContentValues values = new ContentValues();
        values.put(EZCustomBlockHelper.NUMBER, begin);
        values.put(EZCustomBlockHelper.TYPE, TYPE_BEGINS_WITH);
        db.insert(EZCustomBlockHelper.TABLE_NAME, null, values);
    }

    /** The custom entries, the newest first. */
    public List<String> findAllCustom() {
        List<String> list = new ArrayList<String>();
        Cursor cursor = db.query(EZCustomBlockHelper.TABLE_NAME, new String[]{EZCustomBlockHelper.NUMBER},
                EZCustomBlockHelper.TYPE + " = ?", new String[]{String.valueOf(TYPE_BEGINS_WITH)},
                null, null, EZCustomBlockHelper.ID + " desc");
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** Whether the user has reported the comment with this id (state 1 in EZCommentHelper's table). */
    public boolean isReported(String commentId) {
        if (commentId == null || !commentId.matches("[0-9]+")) {
            return false;
        }
        Cursor cursor = commentHelper.getReadableDatabase().query(EZCommentHelper.TB_NAME,
                new String[]{"state"}, "id = ?", new String[]{commentId}, null, null, null);
        boolean reported = cursor.moveToFirst() && cursor.getInt(0) == 1;
        cursor.close();
        return reported;
    }
}
