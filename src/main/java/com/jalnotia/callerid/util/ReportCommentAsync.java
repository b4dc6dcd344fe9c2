package com.jalnotia.callerid.util;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a comment on a number to the server.
 */
public class ReportCommentAsync extends AsyncTask<Void, Void, Void> {

    private final Map<String, String> form = new HashMap<String, String>();

    /**
     * @param stamp    the request's signature (Utils.getStamp)
     * @param author   the commenting phone's own number
     * @param content  the comment in HappyBase64
     */
    public ReportCommentAsync(Context context, String device, String uid, String vname, String cc, String tel_number,
                              String stamp, String author, String create_time, String content) {
        form.put("device", device);
        form.put("uid", uid);
        form.put("version", vname);
        form.put("country_code", cc);
        form.put("tel_number", tel_number);
        form.put("stamp", stamp);
        form.put("author", author);
        form.put("create_time", create_time);
        form.put("content", content);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            EZSingletonHelper.post("comment", form);
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("comment", "comment not sent: " + e);
        }
        return null;
    }
}
