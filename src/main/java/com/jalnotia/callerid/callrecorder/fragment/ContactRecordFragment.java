/*
 * Lists recorded contacts inside RecorderActivity, which must host it because onAttach casts the
 * context. onResume calls loadData. On a new thread, loadData takes one grouped row per number
 * from RecordCallDb and fills in the name and count with two more queries per number. It then
 * posts to the UI thread to fill the adapter, or to show the enable panel or the empty panel
 * according to AppPreferences. The enable button either turns recording on or opens a guide
 * dialog, then asks the activity to reload.
 */
package com.jalnotia.callerid.callrecorder.fragment;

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
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.FontUtil;
import com.lidroid.xutils.db.table.DbModel;
import com.rey.material.app.Dialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows one row per recorded number with its recording count. The rows are built off the UI thread
 * in loadData.
 */
public class ContactRecordFragment extends Fragment {
	private LinearLayout mRecordOpen;
	private TextView mRecordOpenTv;
	private Button mRecordOpenBt;
	private LinearLayout mRecordNull;
	private TextView mRecordTv;
	private RecyclerView mRecordRv;
	private LinearLayout mAdsorbView;
	private View view;
	private RecorderActivity recorderActivity;
	private ContactRecordAdapter adapter;
	public ContactRecordFragment() {
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Any host other than RecorderActivity throws ClassCastException here.
		recorderActivity = (RecorderActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired once, then returned again each time the view is
		// recreated.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_record, container, false);
			Typeface regular = FontUtil.getTypeface();
			mRecordOpen = (LinearLayout) view.findViewById(R.id.record_open);
			mRecordOpenTv = (TextView) view.findViewById(R.id.record_open_tv);
			mRecordOpenBt = (Button) view.findViewById(R.id.record_open_bt);
			mRecordNull = (LinearLayout) view.findViewById(R.id.record_null);
			mRecordTv = (TextView) view.findViewById(R.id.record_tv);
			mRecordRv = (RecyclerView) view.findViewById(R.id.record_rv);
			mAdsorbView = (LinearLayout) view.findViewById(R.id.adsorb_view);
			// The adsorb view stays hidden on this screen.
			mAdsorbView.setVisibility(View.GONE);
			mRecordOpenTv.setTypeface(regular);
			mRecordTv.setTypeface(regular);
			// The adapter starts empty; loadData later hands it the rows through addDataList.
			adapter = new ContactRecordAdapter(recorderActivity, new ArrayList<RecordCall>());
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecordRv.setLayoutManager(linearLayoutManager);
			mRecordRv.setAdapter(adapter);
			mRecordOpenBt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With the guide preference already set, recording turns on at once. Otherwise
					// the guide dialog opens and recording is not turned on here. The activity
					// shows its guide once the dialog is dismissed.
					if (AppPreferences.getIsOpenRecorderGuide()) {
						AppPreferences.setIsOpenRecorder(true);
					}else {
						Dialog openDialog = RecorderUtils.openGuideDialog(recorderActivity);
						// openGuideDialog can return null, and then no dismiss hook is attached.
						if (openDialog != null) {
							openDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									recorderActivity.showGuide();
								}
							});
						}
					}
					// The reload runs in both branches, so the panels reflect any preference just
					// changed.
					recorderActivity.loadData();
					MobclickAgent.onEvent(EZCallApplication.getInstance(),"recorder_contacts_permission_open_click");
				}
			});
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			// Detaching the cached view from its old parent lets onCreateView add the same view to
			// a new container.
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so recordings saved while the screen was away show up on
		// return.
		loadData();
	}
	public void loadData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The database work runs off the UI thread. A query error arrives here as null.
				ArrayList<DbModel> list = (ArrayList<DbModel>) RecordCallDb.get().selectRecordingByContact();
				if (list != null && list.size() > 0) {
					final ArrayList<RecordCall> endlist = new ArrayList<>();
					for (DbModel record : list) {
						RecordCall recordCall = new RecordCall();
						String number = record.getString("number");
						// Each number costs two more queries, so N numbers take 2N+1 queries in
						// all; for example, 3 numbers take 7.
						String name = RecordCallDb.get().selectNameByNumber(number);
						recordCall.setRecordcount(RecordCallDb.get().selectContactCount(number));
						recordCall.setName(name);
						recordCall.setNumber(number);
						endlist.add(recordCall);
					}
					// Views may only be changed on the UI thread, so the results are posted there.
					recorderActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (endlist.size() > 0) {
								adapter.addDataList(endlist, true);
								adapter.notifyDataSetChanged();
								mRecordOpen.setVisibility(View.GONE);
								mRecordNull.setVisibility(View.GONE);
								mRecordRv.setVisibility(View.VISIBLE);
							}else {
								// With no rows, the enable panel shows while recording is off, and
								// the empty panel shows once it is on.
								if (!AppPreferences.getIsOpenRecorder()) {
									mRecordOpen.setVisibility(View.VISIBLE);
									mRecordNull.setVisibility(View.GONE);
									mRecordRv.setVisibility(View.GONE);
								}else {
									mRecordOpen.setVisibility(View.GONE);
									mRecordNull.setVisibility(View.VISIBLE);
									mRecordRv.setVisibility(View.GONE);
								}
							}
						}
					});
				}else {
					// Reached on an empty result or a query error, and shows the same panels as
					// the branch above.
					recorderActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (!AppPreferences.getIsOpenRecorder()) {
								mRecordOpen.setVisibility(View.VISIBLE);
								mRecordNull.setVisibility(View.GONE);
								mRecordRv.setVisibility(View.GONE);
							}else {
								mRecordOpen.setVisibility(View.GONE);
								mRecordNull.setVisibility(View.VISIBLE);
								mRecordRv.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}).start();
	}
}
