/*
 * Lists the recorder's audio sources from RecorderConfigurationDb, so another one can be picked
 * when the other side is not heard. The source rows are seeded before they are read, and the
 * adapter receives its own copy of the list.
 */
package com.jalnotia.callerid.callrecorder.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.ProblemRecordAdapter;
import com.jalnotia.callerid.callrecorder.db.RecorderConfigurationDb;
import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.callrecorder.util.AudioSourceConfiguration;
import com.jalnotia.callerid.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording problems: when the other side is not heard, another audio source can be chosen.
 */
public class RecordProblemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_problem);
        findViewById(R.id.record_problem_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before the select below: on a first visit it stores the default source rows, so
        // the list is not empty.
        AudioSourceConfiguration.initConfiguration();
        List<AudioSourceInfo> sources = RecorderConfigurationDb.get().selectConfigurationAll();
        RecyclerView rv = (RecyclerView) findViewById(R.id.record_problem_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // A null result from the database becomes an empty list, so the adapter always gets a
        // list.
        rv.setAdapter(new ProblemRecordAdapter(this,
                sources == null ? new ArrayList<AudioSourceInfo>() : new ArrayList<AudioSourceInfo>(sources)));
    }
}
