/*
 * Shows a list of audio source choices, marks the selected one with a radio button, and lets a tap
 * switch the selection. A tap on an unselected row updates the configuration database by the row's
 * show name on a background thread. Only if that update reports success is the audio source saved
 * to preferences. Then, back on the UI thread, every item's selected flag is cleared, the tapped
 * one is set, the list is redrawn and a toast is shown. The selected flags kept in the shared list
 * are what binding reads to show or hide each row's radio button.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.db.RecorderConfigurationDb;
import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.rey.material.widget.RadioButton;

import java.util.ArrayList;

public class ProblemRecordAdapter extends BaseRecyleAdapter<AudioSourceInfo> {

	private Context mContext;
	private Typeface typeface;
	private int px;
	private Activity activity;

	public ProblemRecordAdapter(Context mContext,
			ArrayList<AudioSourceInfo> list) {
		super(mContext, list);
		this.mContext = mContext;
		typeface = FontUtil.getTypeface();

		px = DisplayUtil.dip2px(this.mContext, 8);

		// The context given to the constructor must be an Activity, or this cast throws
		// ClassCastException. The Activity is needed to post the database result back to the UI
		// thread.
		activity = (Activity) mContext;

	}

	/**
	 * Fills a row from its AudioSourceInfo and sets its tap listener again on every bind, so a
	 * recycled holder never keeps the handler of an earlier item.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		ProblemViewHolder holder = (ProblemViewHolder) viewHolder;
		if (holder != null) {
			final AudioSourceInfo audioSourceInfo = list.get(position);
			holder.mRecordproblemItemName.setText(audioSourceInfo.getShowname());
			holder.mRecordproblemItemClick.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the row that is already selected does nothing, so it causes
							// no database write and no toast.
							if (!audioSourceInfo.isselected()) {
									new Thread(new Runnable() {
										@Override
										public void run() {
											// The database write runs off the UI thread. If it
											// returns false, neither the preference nor any
											// selected flag changes.
											boolean updated = RecorderConfigurationDb.get().updateDataByName(audioSourceInfo.getShowname());
											
											if(updated){
												AppPreferences.setAudioSource(audioSourceInfo.getAudiosource());

												// The flags, the list's refresh and the toast happen
												// on the UI thread, so two quick taps do not interleave.
												activity.runOnUiThread(new Runnable() {
													public void run() {
															for (AudioSourceInfo mAudioSourceInfo :list) {
																mAudioSourceInfo.setIsselected(false);
															}
															audioSourceInfo.setIsselected(true);
															notifyDataSetChanged();
															Toast.makeText(mContext, mContext.getString(R.string.Switch_successfully), Toast.LENGTH_SHORT).show();
														}
													});
											}
										}
									}).start();
							}
						}
					});

			// Unselected rows hide the radio button with GONE, so only the selected row shows one,
			// and it is always checked.
			if(audioSourceInfo.isselected()){
				holder.mRecordproblemItemRadioNormal.setCheckedImmediately(true);
				holder.mRecordproblemItemRadioNormal.setVisibility(View.VISIBLE);
			}else{
				holder.mRecordproblemItemRadioNormal.setCheckedImmediately(false);
				holder.mRecordproblemItemRadioNormal.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ProblemViewHolder(inflater.inflate(R.layout.recordproblem_item, parent, false));
	}

	private class ProblemViewHolder extends RecyclerView.ViewHolder {
		private TextView mRecordproblemItemName;
		private FrameLayout mRecordproblemItemClick;
		private RadioButton mRecordproblemItemRadioNormal;

		public ProblemViewHolder(View view) {
			super(view);
			mRecordproblemItemClick = (FrameLayout) view
					.findViewById(R.id.recordproblem_item_click);
			mRecordproblemItemName = (TextView) view
					.findViewById(R.id.recordproblem_item_name);
			mRecordproblemItemRadioNormal = (RadioButton) view
					.findViewById(R.id.recordproblem_item_radio_normal);

			// The font is applied once, when the holder is created, rather than on every bind.
			mRecordproblemItemName.setTypeface(typeface);
		}
	}

}
