/*
 * Shows the calls recorded for each contact in a vertical list, or else either a prompt to turn
 * recording on or an empty-state layout, switching among the three by visibility. The host
 * activity is captured in onAttach and is used by the adapter and by the button handler.
 * onCreateView builds the views once and keeps them in rootView, and onDestroyView detaches that
 * view so it can be returned again. Each onResume calls loadRecordCalls, which reads the database
 * on a new thread and posts the result back to the UI thread through the activity.
 */
package com.jalnotia.callerid.mvc.controller.recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.ContactRecordAdapter;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.lidroid.xutils.db.table.DbModel;

public class ContactRecordFragment extends Fragment{

    /**
     * Cached root view. onCreateView inflates and wires it only while it is null, so later view
     * creations reuse the same views, adapter and listeners.
     */
    private View rootView;
    private TextView recordText,openTextView;
    private RecyclerView recordList;
    private LinearLayout adsorbView,openLayout,nullLayout;
    private Button openButton;
    private ContactRecordAdapter adapter;
    /**
     * Host activity, set in onAttach. The fragment lifecycle runs onAttach before onCreateView, so
     * the adapter built there receives a non-null value.
     */
    private RecorderActivity activity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(null == rootView){
            rootView = inflater.inflate(R.layout.fragment_record, container, false);
            Typeface typeface = FontUtil.getTypeface();
            openLayout = (LinearLayout)rootView.findViewById(R.id.record_open);
            openTextView = (TextView)rootView.findViewById(R.id.record_open_tv);
            openButton = (Button)rootView.findViewById(R.id.record_open_bt);
            nullLayout = (LinearLayout)rootView.findViewById(R.id.record_null);
            recordText = (TextView)rootView.findViewById(R.id.record_tv);
            recordList = (RecyclerView)rootView.findViewById(R.id.record_rv);
            adsorbView = (LinearLayout)rootView.findViewById(R.id.adsorb_view);
            adsorbView.setVisibility(View.GONE);

            openTextView.setTypeface(typeface);
            recordText.setTypeface(typeface);
            // The adapter starts empty, and rows arrive only through loadRecordCalls.
            adapter = new ContactRecordAdapter(activity,new ArrayList<RecordCall>());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recordList.setLayoutManager(layoutManager);
            recordList.setAdapter(adapter);
            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When getIsOpenRecorderGuide returns true, the recorder flag is set at once.
                    // Otherwise the guide dialog from RecorderUtils is shown, and the activity's
                    // showGuide runs when that dialog is dismissed.
                    if(AppPreferences.getIsOpenRecorderGuide()){
                        AppPreferences.setIsOpenRecorder(true);
                    }else{
                        com.rey.material.app.Dialog dialog = RecorderUtils.openGuideDialog(activity);
                        // openGuideDialog can return null, and then no dismiss callback is
                        // registered.
                        if(null != dialog){
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    activity.showGuide();
                                }
                            });
                        }
                    }
                    // Runs on every click, whichever branch was taken, and is followed by an
                    // analytics event.
                    activity.loadData();
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_contacts_permission_open_click");

                }
            });
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host is a RecorderActivity, because loadRecordCalls
        // and the button handler call its methods directly.
        activity = (RecorderActivity)context;
    }

    /**
     * The query runs on a background thread, and views are touched only inside runOnUiThread. For
     * each number returned by selectRecordingByContact, the name and the count are looked up
     * separately. Three numbers therefore cost seven database calls: one list query plus two per
     * number.
     */
    public void loadRecordCalls(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<DbModel> recordNumbers = (ArrayList<DbModel>) RecordCallDb.get().selectRecordingByContact();
                if(null != recordNumbers && recordNumbers.size() > 0){
                    final ArrayList<RecordCall> recordCalls = new ArrayList<RecordCall>();
                    for(DbModel record:recordNumbers){
                        RecordCall recordCall = new RecordCall();
                        String number = record.getString("number");
                        String name = RecordCallDb.get().selectNameByNumber(number);
                        recordCall.setRecordcount(RecordCallDb.get().selectContactCount(number));
                        recordCall.setName(name);
                        recordCall.setNumber(number);
                        recordCalls.add(recordCall);
                    }
                    // A null activity leaves nothing to post to, so the result is dropped and the
                    // views keep their previous state.
                    if(null != activity){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(recordCalls.size() > 0){
                                    // When there are rows, the list is shown and both the open
                                    // prompt and the empty layout are hidden.
                                    adapter.addDataList(recordCalls,true);
                                    adapter.notifyDataSetChanged();
                                    openLayout.setVisibility(View.GONE);
                                    nullLayout.setVisibility(View.GONE);
                                    recordList.setVisibility(View.VISIBLE);
                                }else{
                                    if(!AppPreferences.getIsOpenRecorder()){
                                        openLayout.setVisibility(View.VISIBLE);
                                        nullLayout.setVisibility(View.GONE);
                                        recordList.setVisibility(View.GONE);
                                    }else{
                                        openLayout.setVisibility(View.GONE);
                                        nullLayout.setVisibility(View.VISIBLE);
                                        recordList.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }else{
                    // A null or empty query result lands here.
                    if(null != activity){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no rows, the open prompt is shown while the recorder flag
                                // is off, and the empty-state layout once it is on. The list is
                                // hidden either way.
                                if(!AppPreferences.getIsOpenRecorder()){
                                    openLayout.setVisibility(View.VISIBLE);
                                    nullLayout.setVisibility(View.GONE);
                                    recordList.setVisibility(View.GONE);
                                }else{
                                    openLayout.setVisibility(View.GONE);
                                    nullLayout.setVisibility(View.VISIBLE);
                                    recordList.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is returned again by the next onCreateView, and a view can have only one
        // parent, so it is detached from its old container first.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so recordings made while the fragment was away appear when the
        // user returns.
        loadRecordCalls();
    }
}
