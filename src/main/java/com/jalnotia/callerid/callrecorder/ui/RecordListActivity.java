/*
 * Shows one number's stored recordings in a list. onCreate reads the number and title from the
 * intent and attaches an empty adapter. Each onResume reloads the rows from RecordCallDb on a
 * background thread and fills each row's display strings (date, short time, mm:ss length) from its
 * start time and length in milliseconds. The filled list is then handed to the adapter on the UI
 * thread.
 */
package com.jalnotia.callerid.callrecorder.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.RecordListAdapter;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.main.BaseActivity;
import com.jalnotia.callerid.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recordings of one number (extras "number" and "name"), newest first.
 */
public class RecordListActivity extends BaseActivity {

    /**
     * Created empty in onCreate and refilled on every onResume, so it exists before the first
     * reload reaches it.
     */
    private RecordListAdapter adapter;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        number = getIntent().getStringExtra("number");
        ((TextView) findViewById(R.id.record_list_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.record_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.record_list_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordListAdapter(this, new ArrayList<RecordCall>());
        rv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen picks up changed rows; the
        // database read stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<RecordCall> list = RecordCallDb.get().selectDataByNumber(number);
                // A null result leaves the list as it was.
                if (list == null) {
                    return;
                }
                for (RecordCall c : list) {
                    Date date = new Date(c.getStarttime());
                    c.setRecordtime(DateUtil.formatCallLogDate(date));
                    c.setRecordtimems(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(date));
                    // Minutes are not wrapped at 60: a timespan of 125000 ms gives 02:05, and one
                    // of 3700000 ms gives 61:40.
                    c.setTimespanstring(String.format(Locale.ENGLISH, "%02d:%02d",
                            c.getTimespan() / 60000, c.getTimespan() / 1000 % 60));
                }
                // The list is handed to the adapter back on the UI thread, where RecyclerView data
                // changes must happen.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addDataList(list, true);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
}
