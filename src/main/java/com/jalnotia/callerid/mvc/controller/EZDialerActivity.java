/*
 * Typed digits live only in numberText. Every key press, and the tel: data on start, ends in
 * showMatches, which reads all phone contacts and passes the adapter the matches along with the
 * parsed digits. A tapped match and the call button both go through call. When CALL_PHONE is
 * missing, call parks the number in pendingNumber, and onRequestPermissionsResult calls it again
 * once permission is granted.
 */
package com.jalnotia.callerid.mvc.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.MatchNumberAdapter;
import com.jalnotia.callerid.customview.CallKeyboardView;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialer: a number typed on the keypad, the contacts whose numbers hold it, and the call,
 * placed through the phone's Telecom (the call screen then opens from PhoneCallService). It
 * answers the system's DIAL intent (a tel: number is filled in), as the phone's default dialer
 * must, and the call screen's "add call".
 */
public class EZDialerActivity extends BaseActivity {

    private TextView numberText;
    private MatchNumberAdapter adapter;
    /** The number to call once the user allows calls. */
    private String pendingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ez_dialer);
        numberText = (TextView) findViewById(R.id.tv_dial_number);
        numberText.setTypeface(FontUtil.getTypeface());
        ListView matchList = (ListView) findViewById(R.id.lv_dial_match);
        // Starts with an empty list; showMatches supplies every list the adapter shows later.
        adapter = new MatchNumberAdapter(this, new ArrayList<CallLogBean>(), null, matchList);
        matchList.setAdapter(adapter);
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Calls the number as the contact stores it, not the typed digits.
                call(((CallLogBean) adapter.getItem(position)).getNumber());
            }
        });
        ((CallKeyboardView) findViewById(R.id.keyboard_view)).setNumberCallBack(new CallKeyboardView.KeyCallback() {
            @Override
            public void onKey(String key, String number) {
                String typed = numberText.getText().toString();
                // "del" drops the last character, so "123" becomes "12"; on empty text it stays
                // empty instead of failing in substring.
                if ("del".equals(key)) {
                    numberText.setText(typed.length() > 0 ? typed.substring(0, typed.length() - 1) : "");
                } else if ("del_all".equals(key)) {
                    numberText.setText("");
                } else {
                    // Any other key string is appended as it is: typed "55" plus key "5" gives
                    // "555".
                    numberText.setText(typed + key);
                }
                // Matches are refreshed after every key, deletes included.
                showMatches();
            }
        });
        findViewById(R.id.fl_dial_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(numberText.getText().toString());
            }
        });
        Uri data = getIntent().getData();
        // Only tel: data fills the field. getSchemeSpecificPart gives the decoded part after the
        // scheme, so tel:5551234 fills in "5551234".
        if (data != null && "tel".equals(data.getScheme())) {
            numberText.setText(data.getSchemeSpecificPart());
        }
        // Runs even with no number, so the list starts from a known empty state.
        showMatches();
    }

    /** The contacts whose numbers hold the digits typed, the match marked. */
    private void showMatches() {
        String digits = AppUtils.parseNumber(numberText.getText().toString());
        List<CallLogBean> matches = new ArrayList<CallLogBean>();
        // With no digits there is no contacts query, and the adapter gets an empty list.
        if (digits.length() > 0) {
            try {
                // Every phone row is read, sorted by name, and filtered in Java rather than by a
                // selection, so the typed digits and each stored number can be compared in the
                // same parsed form.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                        null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Column indexes follow the projection order: 0 is DISPLAY_NAME and 1 is
                        // NUMBER.
                        String number = cursor.getString(1);
                        if (number != null && AppUtils.parseNumber(number).contains(digits)) {
                            CallLogBean contact = new CallLogBean();
                            contact.setName(cursor.getString(0));
                            contact.setNumber(number);
                            contact.setContact(true);
                            matches.add(contact);
                        }
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                if (LogUtil.enabled)
                    LogUtil.log("dialer", "contacts not read: " + e);
            }
        }
        // The digits go along so the adapter can mark where each number matches.
        adapter.updateListView(matches, matches.size(), digits);
    }

    private void call(String number) {
        // Blank or null numbers are ignored, which includes a pendingNumber that was never set.
        if (number == null || number.trim().length() == 0) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Kept so the call can continue after the permission answer. Only the latest number
            // waits; an earlier one is overwritten.
            pendingNumber = number;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            return;
        }
        TelecomManager telecom = (TelecomManager) getSystemService(TELECOM_SERVICE);
        // Places the trimmed number as a tel: URI with no extras, then finish closes the dialer,
        // since the call screen takes over.
        telecom.placeCall(Uri.fromParts("tel", number.trim(), null), null);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. On denial nothing
        // is called and pendingNumber stays as it was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            call(pendingNumber);
        }
    }
}
