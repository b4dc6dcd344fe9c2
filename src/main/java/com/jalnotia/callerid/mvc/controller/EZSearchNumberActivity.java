/*
 * A search parses the number, records it in the history before any lookup, and then tries the
 * local sources. Only when the local sources give nothing, and the device is online, is
 * SearchDetailClient asked. A server answer is saved with SearchResultStore and then read back
 * from ContactRepository, so the screen shows what the cache now holds. Every success ends in
 * showResult, while failures change only statusText or show a toast.
 */
package com.jalnotia.callerid.mvc.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.db.HistoryRepository;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.numbersearch.SearchDetailCallback;
import com.jalnotia.callerid.numbersearch.SearchDetailClient;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.SearchResultStore;

import org.json.JSONObject;

/**
 * Searches a number: the contacts first, then the search cache, then the server. The answer is
 * shown and kept in the cache, and the number goes into the search history.
 */
public class EZSearchNumberActivity extends BaseActivity implements View.OnClickListener {

    private EditText numberEdit;
    private TextView statusText;
    private View resultLayout;
    private TextView nameText, numberText, labelText, countText, areaText, operatorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_number);
        numberEdit = (EditText) findViewById(R.id.et_search_number);
        statusText = (TextView) findViewById(R.id.tv_search_status);
        resultLayout = findViewById(R.id.ll_search_result);
        nameText = (TextView) findViewById(R.id.tv_result_name);
        numberText = (TextView) findViewById(R.id.tv_result_number);
        labelText = (TextView) findViewById(R.id.tv_result_label);
        countText = (TextView) findViewById(R.id.tv_result_count);
        areaText = (TextView) findViewById(R.id.tv_result_area);
        operatorText = (TextView) findViewById(R.id.tv_result_operator);
        numberEdit.setTypeface(FontUtil.getTypeface());
        nameText.setTypeface(FontUtil.getTypeface());
        findViewById(R.id.lib_search_back).setOnClickListener(this);
        findViewById(R.id.fl_search).setOnClickListener(this);
        numberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same search as the button. Returning false
                // for other actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lib_search_back:
                finish();
                break;
            case R.id.fl_search:
                search();
                break;
        }
    }

    private void search() {
        // Trimmed and then parsed, so the history, the contact lookup, the cache key and the
        // server request all use the same form.
        final String number = AppUtils.parseNumber(numberEdit.getText().toString().trim());
        if (number.length() == 0) {
            Toast.makeText(this, getString(R.string.invalid_nubmer), Toast.LENGTH_SHORT).show();
            return;
        }
        // The previous result is hidden at once, so an old answer is not shown next to a new
        // search.
        resultLayout.setVisibility(View.GONE);
        try {
            // Recorded before any lookup, so numbers whose search later fails are in the history
            // too.
            HistoryRepository.getInstance().addHistory(number);
            String contactName = AppUtils.getContactName(this, number);
            // A contact name wins over everything else. The bean carries only the name, so the
            // label, count, area and operator views come out empty.
            if (contactName != null && contactName.length() > 0) {
                EZSearchContacts contact = new EZSearchContacts();
                contact.setName(contactName);
                showResult(number, contact, getString(R.string.search_in_contacts));
                return;
            }
            EZSearchContacts cached = ContactRepository.getInstance().findByNumber(number);
            // A cached record counts only when its searched flag is set; one without it falls
            // through to the server.
            if (cached != null && cached.isSearched()) {
                showResult(number, cached, "");
                return;
            }
        } catch (Exception e) {
            if (LogUtil.enabled)
                LogUtil.log("search", "local search failed: " + e);
        }
        if (!AppUtils.isOnline(this)) {
            // Offline, the search stops with a toast, and the status text is left as it was.
            Toast.makeText(this, getString(R.string.search_desc), Toast.LENGTH_SHORT).show();
            return;
        }
        statusText.setText(R.string.searching);
        SearchDetailClient.searchDetail(this, number, 0, 1, new SearchDetailCallback() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject reply = new JSONObject(json);
                    // Only status 1 counts as an answer. Any other status, a parse error, or an
                    // exception while saving or showing leads to search_failed.
                    if (reply.getInt("status") == 1) {
                        SearchResultStore.saveDetailResult(reply, number, false);
                        // Read back from the cache rather than shown straight from the JSON, so
                        // the screen and the cache agree.
                        showResult(number, ContactRepository.getInstance().findByNumber(number), "");
                        return;
                    }
                } catch (Exception e) {
                    if (LogUtil.enabled)
                        LogUtil.log("search", "no answer: " + e);
                }
                statusText.setText(R.string.search_failed);
            }
        });
    }

    private void showResult(String number, EZSearchContacts contact, String status) {
        String name = contact.getName();
        // A null or empty name shows the unknown-contact text.
        nameText.setText(name == null || name.length() == 0 ? getString(R.string.contact_unknown) : name);
        numberText.setText(number);
        labelText.setText(AppUtils.getTypeLabelName(this, contact.getType_label()));
        String count = contact.getReport_count();
        // The count line stays empty for null, empty or "0"; "7" is formatted into contact_reports
        // with 7.
        countText.setText(count == null || count.length() == 0 || "0".equals(count) ? "" : getString(R.string.contact_reports, count));
        areaText.setText(contact.getBelong_area());
        operatorText.setText(contact.getOperator());
        // Empty for cache and server answers, which clears the "searching" text; contact hits pass
        // their own status.
        statusText.setText(status);
        resultLayout.setVisibility(View.VISIBLE);
        // The history tab reloads, now with what is known of the number.
        sendBroadcast(new Intent("init_history"));
    }
}
