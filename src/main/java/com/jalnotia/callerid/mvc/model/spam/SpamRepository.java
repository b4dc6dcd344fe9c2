/*
 * Builds the top-spams list in two steps. loadTopSpams() turns each block-list entry into a bean
 * with only number and name, in the order the DAO returns them. refreshSpams() then fills the
 * beans through CallLogLoader.refresh and sorts them by report count, highest first. Both answer
 * through the callback on the main thread.
 */
package com.jalnotia.callerid.mvc.model.spam;

import android.os.AsyncTask;

import com.jalnotia.callerid.bean.EZBlackList;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoadCallback;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.BlackListDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The top spams: the numbers on the block list, the most reported first. Answers on the main
 * thread.
 */
public class SpamRepository {

    /** The listed numbers, the newest first. */
    public static void loadTopSpams(final BlackListDao dao, final CallLogLoadCallback callback) {
        new AsyncTask<Void, Void, ArrayList<CallLogBean>>() {
            @Override
            protected ArrayList<CallLogBean> doInBackground(Void... params) {
                ArrayList<CallLogBean> spams = new ArrayList<CallLogBean>();
                // Only number and name are copied here; report counts come later from
                // refreshSpams.
                for (EZBlackList entry : dao.findAll()) {
                    CallLogBean spam = new CallLogBean();
                    spam.setNumber(entry.getNumber());
                    spam.setName(entry.getName());
                    spams.add(spam);
                }
                return spams;
            }

            @Override
            protected void onPostExecute(ArrayList<CallLogBean> spams) {
                callback.onLoaded(spams);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The numbers with what is known of them (CallLogLoader.refresh), the most reported first. */
    public static void refreshSpams(ArrayList<CallLogBean> spams, final CallLogLoadCallback callback) {
        // refresh gets a copy of the list, so the caller's list keeps its order, but the beans in
        // it are the same objects and are changed in place.
        CallLogLoader.refresh(new CallLogLoadCallback() {
            @Override
            public void onLoaded(ArrayList<CallLogBean> filled) {
                Collections.sort(filled, new Comparator<CallLogBean>() {
                    @Override
                    public int compare(CallLogBean a, CallLogBean b) {
                        // This sorts by report count, highest first. With counts "7" for a and "2"
                        // for b, the result is 2 - 7 = -5, so the 7 comes first.
                        return reports(b) - reports(a);
                    }
                });
                callback.onLoaded(filled);
            }
        }, new ArrayList<CallLogBean>(spams));
    }

    /**
     * A null or non-numeric count reads as 0, since Integer.parseInt throws NumberFormatException
     * for both, so such numbers sort after any positive count.
     */
    private static int reports(CallLogBean spam) {
        try {
            return Integer.parseInt(spam.getReport_count());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
