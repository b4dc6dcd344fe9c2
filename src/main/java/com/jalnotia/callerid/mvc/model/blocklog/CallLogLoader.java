/*
 * Reads blocked calls from the system call log in a background task, then, in a second step, fills
 * in what the contacts and the local search cache know of each number. load() queries only blocked
 * and rejected calls, keeps a rejected call only if its number is on the block list, and returns
 * null when the log can't be read. refresh() takes such a list, changes the beans in place and
 * returns them in a new list. Both hand their result to the callback from onPostExecute, on the
 * main thread.
 */
package com.jalnotia.callerid.mvc.model.blocklog;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.BlackListDao;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * The blocked calls, from the call log: the calls the system blocked (BLOCKED_TYPE) and the calls
 * refused (REJECTED_TYPE) from numbers on the block list. Both steps run in the background and
 * answer on the main thread.
 */
public class CallLogLoader {

    /** The blocked calls, the newest first, as the call log has them. */
    public static void load(final CallLogLoadCallback callback) {
        new AsyncTask<Void, Void, ArrayList<CallLogBean>>() {
            @Override
            protected ArrayList<CallLogBean> doInBackground(Void... params) {
                // No context is passed in, so the application instance serves for the content
                // resolver and the block-list lookups.
                Context context = EZCallApplication.getInstance();
                ArrayList<CallLogBean> calls = new ArrayList<CallLogBean>();
                BlackListDao dao = new BlackListDao(context);
                Cursor cursor;
                try {
                    // Columns are read by position below, so their order here fixes the indexes: 0
                    // id, 1 number, 2 type, 3 date, 4 cached name, 5 cached photo id.
                    cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                            new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE,
                                    CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_PHOTO_ID},
                            CallLog.Calls.TYPE + " = ? OR " + CallLog.Calls.TYPE + " = ?",
                            new String[]{String.valueOf(CallLog.Calls.BLOCKED_TYPE), String.valueOf(CallLog.Calls.REJECTED_TYPE)},
                            CallLog.Calls.DEFAULT_SORT_ORDER);
                } catch (SecurityException e) {
                    if (LogUtil.enabled)
                        LogUtil.log("block", "call log not readable: " + e);
                    // Without permission to read the call log, the callback gets null rather than
                    // an empty list, which keeps it apart from a log with no blocked calls.
                    return null;
                }
                if (cursor == null) {
                    return null;
                }
                while (cursor.moveToNext()) {
                    String number = cursor.getString(1);
                    int type = cursor.getInt(2);
                    // A BLOCKED_TYPE call is always kept. A REJECTED_TYPE call is kept only when
                    // its number is on the block list, so a call refused from an unlisted number
                    // is dropped. Rows without a number are skipped either way.
                    if (number == null || (type == CallLog.Calls.REJECTED_TYPE && !dao.isBlocked(number))) {
                        continue;
                    }
                    Date date = new Date(cursor.getLong(3));
                    CallLogBean call = new CallLogBean();
                    call.setId(cursor.getInt(0));
                    call.setNumber(number);
                    call.setType(type);
                    call.setName(cursor.getString(4));
                    call.setPhoto_id(cursor.getString(5));
                    // The date is kept twice: as a formatted string for display and as the raw
                    // Date.
                    call.setDate(DateUtil.formatCallLogDate(date));
                    call.setBefor_date(date);
                    calls.add(call);
                }
                cursor.close();
                return calls;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogBean> calls) {
                callback.onLoaded(calls);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The same calls (a new list) with what the contacts and the search cache know of each number:
     * the contact's name, else the searched name, label, report count and area.
     */
    public static void refresh(final CallLogLoadCallback callback, final ArrayList<CallLogBean> calls) {
        new AsyncTask<Void, Void, ArrayList<CallLogBean>>() {
            @Override
            protected ArrayList<CallLogBean> doInBackground(Void... params) {
                Context context = EZCallApplication.getInstance();
                ArrayList<CallLogBean> filled = new ArrayList<CallLogBean>();
                // A null input gives an empty list, unlike load(), which answers null when the log
                // can't be read.
                if (calls == null) {
                    return filled;
                }
                for (CallLogBean call : calls) {
                    try {
                        // A contact name overwrites the call-log name. The cache values below are
                        // added whether or not the number is a contact.
                        String contactName = AppUtils.getContactName(context, call.getNumber());
                        if (contactName != null && !"".equals(contactName)) {
                            call.setContact(true);
                            call.setContact_name(contactName);
                            call.setName(contactName);
                        }
                        EZSearchContacts info = ContactRepository.getInstance().findByNumber(call.getNumber());
                        if (info != null) {
                            call.setSearched(info.isSearched());
                            call.setSearch_name(info.getName());
                            call.setType_label(info.getType_label());
                            call.setType_label_name(AppUtils.getTypeLabelName(context, info.getType_label()));
                            call.setReport_count(info.getReport_count());
                            call.setBelong_area(info.getBelong_area());
                            call.setAvatar(info.getAvatar());
                        }
                    } catch (Exception e) {
                        if (LogUtil.enabled)
                            LogUtil.log("block", "call not filled: " + e);
                    }
                    filled.add(call);
                }
                return filled;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogBean> filled) {
                callback.onLoaded(filled);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
