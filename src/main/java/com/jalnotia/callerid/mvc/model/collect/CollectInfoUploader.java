/*
 * Sends a form to the server's "collect" endpoint from a background task. The form holds the
 * number, the user's actions on it, the device id and the current country code. Nothing comes
 * back: there is no callback, and a failed post is only logged.
 */
package com.jalnotia.callerid.mvc.model.collect;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.bean.CollectInfo;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server what the user did with a number (blocked, commented, reported, uploaded a
 * recording), in the background.
 */
public class CollectInfoUploader {

    public static void upload(Context context, CollectInfo info) {
        // The form, including the id and country lookups, is built on the calling thread; only the
        // post runs in the background.
        final Map<String, String> form = new HashMap<String, String>();
        form.put("number", info.getNumber());
        form.put("user_blocked", info.getUser_blocked());
        form.put("user_commented", info.getUser_commented());
        form.put("user_reported", info.getUser_reported());
        form.put("user_upload_recording", info.getUser_upload_recording());
        form.put("uid", Utils.getUID(context));
        form.put("country_code", CountryUtil.getCurrentCountry(context).getCountry_code());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    EZSingletonHelper.post("collect", form);
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("collect", "collect info not sent: " + e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
