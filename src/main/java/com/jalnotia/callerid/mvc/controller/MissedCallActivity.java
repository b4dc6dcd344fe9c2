package com.jalnotia.callerid.mvc.controller;

import android.content.Intent;
import android.os.Bundle;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.fragment.CenterFragment;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.search.EZSearchResult;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.LogUtil;

/**
 * The missed-call card (CenterFragment) for the number in the extra "number": shown when an
 * incoming call ends unanswered. The card gets what the contacts and the search cache know of
 * the number.
 */
public class MissedCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missed_host);
        showCard(getIntent());
    }

    /** Another missed call brings the card to the front: it shows that call's number. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showCard(intent);
    }

    private void showCard(Intent intent) {
        String number = intent.getStringExtra("number");
        EZSearchResult result = new EZSearchResult();
        result.setNumber(number);
        result.setDate(1);
        String contactName = AppUtils.getContactName(this, number);
        if (contactName != null && contactName.length() > 0) {
            result.setContact(true);
            result.setName(contactName);
        }
        try {
            EZSearchContacts info = ContactRepository.getInstance().findByNumber(number);
            if (info != null) {
                if (!result.isContact()) {
                    result.setName(info.getName());
                }
                result.setType(info.getType());
                result.setType_label(info.getType_label());
                result.setReport_count(info.getReport_count() == null || info.getReport_count().length() == 0
                        ? 0 : Integer.parseInt(info.getReport_count()));
                result.setSoft_comments(info.getSoft_comments());
                result.setT_p(info.getT_p());
                result.setTel_number(info.getTel_number());
                result.setAddress(info.getAddress());
                result.setIcon(info.getAvatar());
            }
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("missed_activity", "no cached info: " + e);
        }
        // Replaced on every create: a card the system re-creates would have lost its number.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_missed_card, new CenterFragment(result)).commit();
    }
}
