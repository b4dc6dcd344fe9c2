/*
 * Shows the number passed in the launching intent, with the category label the local search cache
 * holds for it, and lets the user report it under one of three categories. Each report button maps
 * to a pair of a server field name and a category name, which report() hands to a background task.
 * Before sending, report() checks whether the number was already reported and whether the device
 * is online. The screen closes as soon as the task starts, without waiting for its result.
 */
package com.jalnotia.callerid.mvc.controller.report;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.ReportNumberAsync;
import com.jalnotia.callerid.util.Utils;

/**
 * Reports a number (extra "report_number") as Scam, Spam or Telemarketing, showing first what the
 * search cache knows of it.
 */
public class ReportContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the "report_number" extra and used as is by report(), including
     * when the extra is absent and it is null.
     */
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_contact);
        number = getIntent().getStringExtra("report_number");
        TextView numberView = (TextView) findViewById(R.id.tv_report_number);
        numberView.setTypeface(FontUtil.getMedium());
        numberView.setText(number);
        ((TextView) findViewById(R.id.tv_report_tip)).setTypeface(FontUtil.getTypeface());
        // A failed cache lookup is only logged; the info line stays hidden and the buttons below
        // still get their listeners.
        try {
            EZSearchContacts info = ContactRepository.getInstance().findByNumber(number);
            // The info line appears only for a non-null, non-empty type label, so a cached entry
            // without one leaves it hidden.
            if (info != null && info.getType_label() != null && info.getType_label().length() > 0) {
                TextView infoView = (TextView) findViewById(R.id.tv_report_info);
                infoView.setText(AppUtils.getTypeLabelName(this, info.getType_label()));
                infoView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("report", "no cached info: " + e);
        }
        findViewById(R.id.lb_report_back).setOnClickListener(this);
        findViewById(R.id.btn_report_scam).setOnClickListener(this);
        findViewById(R.id.btn_report_spam).setOnClickListener(this);
        findViewById(R.id.btn_report_telemarketing).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each report button passes the field name the request uses and the category name sent
        // with it; for example, the spam button gives "is_spam" and "Spam".
        switch (v.getId()) {
            case R.id.lb_report_back:
                finish();
                break;
            case R.id.btn_report_scam:
                report("is_scam", "Scam");
                break;
            case R.id.btn_report_spam:
                report("is_spam", "Spam");
                break;
            case R.id.btn_report_telemarketing:
                report("is_telemarketing", "Telemarketing");
                break;
            default:
                break;
        }
    }

    private void report(String numType, String rType) {
        try {
            // An already reported number gets the notice and no new request. If the check throws,
            // the error is logged and the report goes ahead as if the number had not been
            // reported.
            if (Utils.checkReport(number)) {
                Toast.makeText(this, R.string.reported, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("report", "reports not read: " + e);
        }
        if (!AppUtils.isOnline(this)) {
            Toast.makeText(this, R.string.search_desc, Toast.LENGTH_SHORT).show();
            return;
        }
        // The task gets the application context rather than the activity, because the activity
        // finishes right after starting it.
        new ReportNumberAsync(getApplicationContext(), number, numType, "android", Utils.getUID(this),
                Utils.getVersionName(this), CountryUtil.getCurrentCountry(this).getCountry_code(),
                Utils.getStamp(this, number), rType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Toast.makeText(this, R.string.report_thanks, Toast.LENGTH_SHORT).show();
        finish();
    }
}
