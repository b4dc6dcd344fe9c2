package com.jalnotia.callerid.numbersearch;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.HappyBase64;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The supplementary ("buyu") search: asks the server's second source about a number in E.164 form
 * that the detail search could not name. The answer (or null when the server can't be reached)
 * comes back on the main thread.
 */
public class SearchClient {

    public static void search(Context context, String cc, String e164, final SearchCallback callback) {
        final Map<String, String> form = new HashMap<String, String>();
        form.put("cc", cc);
        form.put("tel_number", e164);
        form.put("device", "android");
        form.put("uid", Utils.getUID(context));
        form.put("version", Utils.getVersionName(context));
        form.put("stamp", Utils.getStamp(context, e164));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return HappyBase64.happy_base64_decode(EZSingletonHelper.post("search_buyu", form));
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("search", "supplementary search failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String json) {
                callback.onResult(json);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
