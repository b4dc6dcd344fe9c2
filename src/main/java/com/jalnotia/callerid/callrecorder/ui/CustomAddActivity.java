/*
 * Reads the intent's customType and phoneDataType, asks for the matching permission, then loads
 * the contacts' phone rows or the call log (newest first) on a background thread, one CustomRecord
 * per distinct number. The rows go into an AddCustomAdapter. The done button copies that adapter's
 * selection and adds each record through CustomRecordDb on another thread, then shows a toast and
 * finishes. selectCount shows the count as selected/all.
 */
package com.jalnotia.callerid.callrecorder.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.AddCustomAdapter;
import com.jalnotia.callerid.callrecorder.db.CustomRecordDb;
import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks numbers for a custom recording list (extra "customType") from the contacts
 * ("phoneDataType" 0) or the call log (1).
 */
public class CustomAddActivity extends BaseActivity {

    private AddCustomAdapter adapter;
    private TextView count;
    private int customType;
    private int phoneDataType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_add);
        // Defaults to 0 when the extra is missing. It becomes each new record's type, so it
        // decides which list the picked numbers join.
        customType = getIntent().getIntExtra("customType", 0);
        // Any value other than 0 means the call log, for the title, the permission and the query
        // alike.
        phoneDataType = getIntent().getIntExtra("phoneDataType", 0);
        ((TextView) findViewById(R.id.custom_add_title)).setText(
                phoneDataType == 0 ? R.string.custom_from_contacts : R.string.custom_from_call_log);
        count = (TextView) findViewById(R.id.custom_add_count);
        findViewById(R.id.custom_add_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.custom_add_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.custom_add_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty, so the list shows at once and load fills it later.
        adapter = new AddCustomAdapter(this, new ArrayList<CustomRecord>());
        rv.setAdapter(adapter);
        // Only the permission for the chosen source is checked and requested.
        String permission = phoneDataType == 0 ? Manifest.permission.READ_CONTACTS : Manifest.permission.READ_CALL_LOG;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // Uses request code 1. onRequestPermissionsResult loads on a grant whatever the
            // request code is.
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a denial nothing loads, so the list stays empty and the empty view keeps the state
        // the layout gives it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    /** Shows "selected/all". */
    public void selectCount() {
        // For example, 3 marked rows out of 40 show "3/40".
        count.setText(adapter.getSelectList().size() + "/" + adapter.getItemCount());
    }

    private void load() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CustomRecord> list = new ArrayList<CustomRecord>();
                // Both projections put the name at index 0 and the number at index 1, so the loop
                // below reads either cursor the same way.
                Cursor cursor = phoneDataType == 0
                        ? getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)
                        : getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER}, null, null,
                        CallLog.Calls.DATE + " DESC");
                // ContentResolver.query can return null; the list then stays empty and the empty
                // view is shown.
                if (cursor != null) {
                    Set<String> seen = new HashSet<String>();
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(1);
                        // seen.add returns false for a repeat, so only the first row of each exact
                        // number string is kept. Because the call log is sorted newest first, that
                        // row carries the latest cached name. Numbers that differ only in spacing
                        // or prefix count as different.
                        if (number != null && seen.add(number)) {
                            CustomRecord record = new CustomRecord();
                            record.setName(cursor.getString(0));
                            record.setPhone(number);
                            record.setType(customType);
                            list.add(record);
                        }
                    }
                    cursor.close();
                }
                // The list is built off the main thread, and the adapter and views change only
                // here on the main thread, as BaseRecyleAdapter requires of its callers.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true clears any earlier rows first, so a repeated load replaces
                        // the rows instead of doubling them.
                        adapter.addDataList(list, true);
                        adapter.notifyDataSetChanged();
                        findViewById(R.id.custom_add_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        selectCount();
                    }
                });
            }
        }).start();
    }

    private void save() {
        // Copied so that the background loop does not walk the adapter's live selection while taps
        // on the main thread change it.
        final ArrayList<CustomRecord> chosen = new ArrayList<CustomRecord>(adapter.getSelectList());
        // With nothing chosen the screen simply closes, with no toast and no database work.
        if (chosen.isEmpty()) {
            finish();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CustomRecord record : chosen) {
                    // One call per record; whether a number already on the list gets added again
                    // is up to CustomRecordDb.
                    CustomRecordDb.get().addPhoneNumber(record);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast and finish run only after every add has returned.
                        Toast.makeText(CustomAddActivity.this, getString(R.string.custom_addnumber_success),
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }).start();
    }
}
