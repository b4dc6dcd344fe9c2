package com.jalnotia.callerid.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jalnotia.callerid.bean.NumberContent;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a number to the server as Scam, Spam or Telemarketing. Once the server has taken it,
 * the number is marked as reported in that category (NumberContent.report_type) and "reprot_number"
 * is broadcast, so My reports reloads; a cached search answer for the number takes the new count.
 */
public class ReportNumberAsync extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final Map<String, String> form = new HashMap<String, String>();

    /**
     * @param num_type is_scam, is_spam or is_telemarketing
     * @param stamp    the request's signature (Utils.getStamp)
     * @param r_type   Scam, Spam or Telemarketing
     */
    public ReportNumberAsync(Context context, String number, String num_type, String device_type, String uid,
                             String vname, String country_code, String stamp, String r_type) {
        this.context = context;
        form.put("number", number);
        form.put("num_type", num_type);
        form.put("device_type", device_type);
        form.put("uid", uid);
        form.put("version", vname);
        form.put("country_code", country_code);
        form.put("stamp", stamp);
        form.put("r_type", r_type);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JSONObject reply = new JSONObject(HappyBase64.happy_base64_decode(EZSingletonHelper.post("report", form)));
            if (reply.optInt("status") != 1) {
                return false;
            }
            String number = form.get("number");
            NumberContent content = EZCallApplication.dbNumber.findFirst(Selector.from(NumberContent.class).where("number", "=", number));
            if (content == null) {
                content = new NumberContent();
                content.setNumber(number);
            }
            content.setReport_type(form.get("r_type"));
            EZCallApplication.dbNumber.saveOrUpdate(content);
            // The cached search answer takes the server's new count and label.
            EZSearchContacts cached = ContactRepository.getInstance().findByNumber(number);
            if (cached != null) {
                cached.setReport_count(reply.optString("report_count", cached.getReport_count()));
                cached.setType_label(reply.optString("type_label", cached.getType_label()));
                ContactRepository.getInstance().save(cached);
            }
            return true;
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("report", "report not sent: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean reported) {
        if (reported) {
            context.sendBroadcast(new Intent("reprot_number"));
        }
    }
}
