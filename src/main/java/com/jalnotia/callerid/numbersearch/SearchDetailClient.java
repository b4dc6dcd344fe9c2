package com.jalnotia.callerid.numbersearch;

import android.content.Context;
import android.os.AsyncTask;

import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.EZSingletonHelper;
import com.jalnotia.callerid.util.HappyBase64;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server what it knows of a number. The answer (or null when the server can't be
 * reached) comes back on the main thread.
 */
public class SearchDetailClient {

    /**
     * @param callDirection 0 for a search, 1 for an incoming call, 2 for an outgoing one
     * @param unknowNumber  1 when the number is not in the contacts
     */
    public static void searchDetail(final Context context, String number, int callDirection, int unknowNumber,
                                    final SearchDetailCallback callback) {
        final Map<String, String> form = new HashMap<String, String>();
        String parsed = AppUtils.parseNumber(number);
        form.put("tel_number", parsed);
        form.put("cc", CountryUtil.getCurrentCountry(context).getCountry_code());
        form.put("device", "android");
        form.put("uid", Utils.getUID(context));
        form.put("version", Utils.getVersionName(context));
        form.put("stamp", Utils.getStamp(context, parsed));
        form.put("call_direction", String.valueOf(callDirection));
        form.put("unknow_number", String.valueOf(unknowNumber));
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return HappyBase64.happy_base64_decode(EZSingletonHelper.post("search", form));
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("search", "search failed: " + e);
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
