package com.jalnotia.callerid.offline.update;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.HappyBase64;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.SearchResultStore;
import com.jalnotia.callerid.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The offline database: what the server knows of numbers (its list and the reported ones), kept
 * in the search cache, so that a search is answered without the network. The server sends the
 * rows only when its version differs from the one stored here.
 */
public class DatabaseUpdater {

    public static void checkUpdate(final Context context, final UpdateCallback callback) {
        final Map<String, String> form = new HashMap<String, String>();
        form.put("cc", CountryUtil.getCurrentCountry(context).getCountry_code());
        form.put("device", "android");
        form.put("uid", Utils.getUID(context));
        form.put("version", Utils.getVersionName(context));
        form.put("stamp", Utils.getStamp(context, Utils.getUID(context)));
        form.put("db_version", AppPrefs.getOfflineVersion(context));
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    JSONObject reply = new JSONObject(HappyBase64.happy_base64_decode(EZSingletonHelper.post("offline", form)));
                    if (reply.getInt("status") != 1) {
                        return false;
                    }
                    // Each row is a search answer for the number as the user would type it.
                    JSONArray numbers = reply.getJSONArray("numbers");
                    for (int i = 0; i < numbers.length(); i++) {
                        JSONObject row = numbers.getJSONObject(i);
                        SearchResultStore.saveDetailResult(row, row.getString("old_tel_number"), false);
                    }
                    AppPrefs.setOfflineVersion(context, reply.getString("version"));
                    return true;
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("checkupdate", "offline database not updated: " + e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean current) {
                if (current) {
                    callback.onSuccess();
                }
                callback.onEnd();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
