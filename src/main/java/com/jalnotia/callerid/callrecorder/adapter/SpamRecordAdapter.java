/*
 * Binds recorded calls to rows of a recycler list. Each row shows the name, file size and length,
 * a spam label for flagged numbers, and a checkbox that marks whether the recording is selected
 * for upload. A tap on a row opens the audio player. A long press opens an action menu whose
 * entries add a remark, share the file, upload it, or open a second dialog that confirms deletion.
 * Deletion removes the item from the bound list at once, then deletes the database row and the
 * file on a new thread. The owner hears of selection changes and deletions through the optional
 * callback set with setDeleteCallback.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.AppUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.CheckBox;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows come from the inherited list and are inflated with the inherited inflater.
 */
public class SpamRecordAdapter extends
		BaseRecyleAdapter<RecordCall> {
	private ArrayList<RecordCall> spam_list = new ArrayList<RecordCall>();
	private Context mContext;
	private Typeface typeface;
	/**
	 * Self reference so the anonymous listeners in the long-press menu can hand this adapter to
	 * RecorderUtils.openRemarkDialog.
	 */
	private SpamRecordAdapter adapter;
	/**
	 * Written with the row's call each time the long-press menu is built.
	 */
	private RecordCall longPressedCall;
	/**
	 * Stays null until setDeleteCallback is called, and every call site checks it for null first.
	 */
	private DeleteSpamRecordCallback callback;


	public SpamRecordAdapter(Context mContext,
							 ArrayList<RecordCall> list) {
		super(mContext, list);
		this.mContext = mContext;
		// Fetched once and applied both in each view holder and in the long-press menu labels.
		typeface= FontUtil.getTypeface();
		adapter=this;
	}

	/**
	 * There is one view type, so onCreateViewHolder always inflates the same row layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		// The cast holds because onCreateViewHolder only ever creates StrangerViewHolder.
		StrangerViewHolder holder = (StrangerViewHolder) viewHolder;
		if (holder != null) {
			final RecordCall recordCall = list.get(position);
			holder.mStrangItemNumber.setText(recordCall.getShowName());
			holder.mStrangItemFilesize.setText(recordCall.getFilesizestring());
			holder.mStrangItemFiletime.setText(recordCall.getTimespanstring());
			// The spam label and spam avatar show only when the number type is not 101 and the
			// harass status is 121. Both other branches hide the label with INVISIBLE, which keeps
			// its space in the row, and show the grey avatar. Every branch sets both views, which
			// recycled holders need.
			if (recordCall.getNumbertype() != 101) {
				if (recordCall.getHarassstatus() == 121) {
					holder.mStrangItemRlSpam.setVisibility(View.VISIBLE);
					// The label text comes from the call's phone type, not from the harass status.
					holder.mStrangItemTvSpam.setText(AppUtils.getTypeLabelName(mContext, recordCall.getPhoneType()));
					holder.mStrangeItemAvatar.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_photo_spam));
				} else {
					holder.mStrangItemRlSpam.setVisibility(View.INVISIBLE);
					holder.mStrangeItemAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_gray));
				}

			} else {
				holder.mStrangItemRlSpam.setVisibility(View.INVISIBLE);
				holder.mStrangeItemAvatar.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_gray));
			}

			// Listeners are set again on every bind so they capture this row's recordCall and
			// position rather than those of an earlier row.
			holder.mStrangItemContentClick
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RecorderUtils.openAudioPlayDialog(
									mContext, recordCall.getFilename(),
									recordCall.getFilepath());
						}
					});

			holder.mStrangItemContentClick
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// The position passed on is the one captured at bind time. Returning
							// true consumes the long press so no click follows it.
							showDialog(recordCall, position);
							return true;
						}
					});


			// The box shows whether this recording is in the batch; set before this row's
			// listener so a recycled holder's old listener does not fire.
			holder.mStrangItemCbUpload.setOnCheckedChangeListener(null);
			// An isupload value of 0 shows as checked, and any other value shows as unchecked.
			holder.mStrangItemCbUpload.setCheckedImmediately(recordCall.getIsupload() == 0);
			holder.mStrangItemCbUpload
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView,
								boolean isChecked) {
							// The choice is written back into the model object, so it survives
							// rebinding. Unchecking stores 1 and logs an analytics event, while
							// checking logs nothing.
							if (isChecked) {
								recordCall.setIsupload(0);
							} else {
								MobclickAgent.onEvent(mContext, "cord_one_key_upload_unselect");
								recordCall.setIsupload(1);
							}
							// The owner is told after each toggle, by which time the model already
							// holds the new value.
							if(callback != null){
								callback.onSelectClick();
							}
						}
					});
		}
	}

	/**
	 * onSelectClick follows each checkbox toggle. onDeleteClick follows a deletion and is called
	 * from the worker thread, not the main thread.
	 */
	public interface DeleteSpamRecordCallback{

		public void onSelectClick();
		public void onDeleteClick();
	}

	/**
	 * Confirmation dialog for deleting a recording. Its title, cancel and ok views are looked up
	 * by id from dialog_record_delete.
	 */
	private void deleteTipsDialog(final Context context,final RecordCall recordCall,final int position){
		Dialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			protected void onBuildDone(final Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				Typeface tf = FontUtil.getTypeface();
				TextView title = (TextView)dialog.findViewById(R.id.title);
				com.rey.material.widget.TextView cancel = (com.rey.material.widget.TextView)dialog.findViewById(R.id.cancel);
	 			com.rey.material.widget.TextView ok = (com.rey.material.widget.TextView)dialog.findViewById(R.id.ok);
				ok.setText(context.getString(R.string.block_delete));
				title.setText(context.getString(R.string.Are_you_sure_you_want_to_delete));
				title.setTypeface(tf);
				cancel.setTypeface(tf);
				ok.setTypeface(tf);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The position is the one captured when the row was bound. If it is no
						// longer below the list size, nothing is deleted and the dialog only
						// closes. When deletion goes ahead, the item is removed by object, not by
						// index.
						if (position < list.size()) {
 							// The path is read before removal so the worker thread still has the
 							// file location.
 							final String path = recordCall.getFilepath();
							list.remove(recordCall);
							// The list changes on the UI thread before any disk work, so the row
							// disappears at once.
							notifyDataSetChanged();
							// The database row is deleted first, then the file, then the callback
							// is called, all on this new thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
 										RecordCallDb.get()
												.deleteDataByPath(path);
										File file = new File(path);
										file.delete();

										if(callback != null){
											callback.onDeleteClick();

										}


								}
							}).start();
							MobclickAgent.onEvent(EZCallApplication.getInstance(),
									"recorder_delete_click");
						}
						// Dismisses in both cases, whether or not anything was deleted.
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();

					}
				});
			}
		};
		builder.contentView(R.layout.dialog_record_delete).build(context).show();
	}
	/**
	 * Long-press action menu for one recording. The position is only forwarded to the delete
	 * confirmation.
	 */
	private void showDialog(final RecordCall recordCall,
							final int position) {

		Dialog.Builder builder = new SimpleDialog.Builder(
				R.style.SimpleDialogLight) {
			@Override
			public void onNegativeActionClicked(DialogFragment fragment) {
				super.onNegativeActionClicked(fragment);
			}

			@Override
			public void onPositiveActionClicked(DialogFragment fragment) {
				super.onPositiveActionClicked(fragment);
			}

			@Override
			protected void onBuildDone(final Dialog dialog) {
				dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.positiveActionTextColor(
						EZCallApplication.getInstance().getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.btn_gray));
				// Full width, with a bottom content margin of minus 25 dp converted to pixels.
				dialog.contentMargin(0,0,0,DisplayUtil.dip2px(mContext,-25.0F));

				FrameLayout flRecordRemark = (FrameLayout) dialog
						.findViewById(R.id.record_long_record_click);
				TextView tvRemar = (TextView) dialog
						.findViewById(R.id.record_long_record);

				FrameLayout flRecordShare = (FrameLayout) dialog
						.findViewById(R.id.record_long_share_clcik);
				TextView tvShare = (TextView) dialog
						.findViewById(R.id.record_long_share);

				FrameLayout flRecordDelete = (FrameLayout) dialog
						.findViewById(R.id.record_long_delete_click);
				TextView tvDelete = (TextView) dialog
						.findViewById(R.id.record_long_delete);


				FrameLayout flRecordUpload = (FrameLayout) dialog
						.findViewById(R.id.record_long_upload_click);

				TextView tvUpload = (TextView) dialog
						.findViewById(R.id.record_long_upload);

				tvRemar.setTypeface(typeface);
				tvShare.setTypeface(typeface);
				tvDelete.setTypeface(typeface);
				tvUpload.setTypeface(typeface);
				longPressedCall=recordCall;

				// The upload entry is shown only when the number type is not 101, the same test
				// that gates the spam label in rows.
				if (recordCall.getNumbertype() != 101) {
					flRecordUpload.setVisibility(View.VISIBLE);
				}else{
					flRecordUpload.setVisibility(View.GONE);
				}


				// One listener serves all four entries and picks the action by view id. Every
				// branch, including default, ends by dismissing this menu.
				View.OnClickListener listener = new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
						 switch (v.getId()) {
							 case R.id.record_long_record_click:
								 RecorderUtils.openRemarkDialog(
										 mContext, recordCall,
										 adapter);
								 break;
							 // The file is shared as a FileProvider content URI whose authority is
							 // the package name plus ".fileprovider".
							 // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
							 case R.id.record_long_share_clcik: {
								 Intent intent = new Intent();
								 intent.setAction(Intent.ACTION_SEND);
								 intent.putExtra(
										 Intent.EXTRA_STREAM,
										 FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(
												 recordCall
												 .getFilepath())));
								 intent.setType("audio/*");
								 intent
										 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
								 Intent chooser = Intent
										 .createChooser(
												 intent,
												 mContext
														 .getResources()
														 .getString(
																 R.string.share));
								 // NEW_TASK lets startActivity run from a context that is not an
								 // Activity. It is set on the chooser because that is the intent
								 // actually started.
								 chooser
										 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								 mContext
										 .startActivity(chooser);

								 MobclickAgent
										 .onEvent(EZCallApplication
														 .getInstance(),
												 "recorder_share_count");
							 }
							 break;
							 case R.id.record_long_delete_click:
								 // Opens the confirmation dialog, and the menu closes right after.
								 deleteTipsDialog(mContext,recordCall,position);
								 break;

							 case R.id.record_long_upload_click:
								 RecorderUtils.uploadTipsDialog(mContext,recordCall);
								 MobclickAgent
										 .onEvent(EZCallApplication
														 .getInstance(),
												 "recorder_long_upload_count");
								 break;
							 default:
								 break;
						 }
						 dialog.dismiss();

                     }

					};
					flRecordRemark.setOnClickListener(listener);
					flRecordShare.setOnClickListener(listener);
				    flRecordDelete.setOnClickListener(listener);
					flRecordUpload.setOnClickListener(listener);




			}
		};
		builder.contentView(R.layout.dialog_record_long).build(mContext).show();

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
																int type) {
		// Every row uses this one layout. Attach is false because the RecyclerView adds the view
		// itself.
		return new StrangerViewHolder(inflater.inflate(
				R.layout.stranger_recorder_spam_item, parent, false));
	}

	/**
	 * Looks up the row views once per inflated layout and applies the shared typeface there, so
	 * binding only sets content.
	 */
	private class StrangerViewHolder extends RecyclerView.ViewHolder {

		private ImageView mStrangeItemAvatar;
		private TextView mStrangItemNumber;
		private TextView mStrangItemTvSpam;
		private TextView mStrangItemFiletime;
		private TextView mStrangItemFilesize;
		private LinearLayout mStrangItemClick;
		private RelativeLayout mStrangItemRlSpam;
		private FrameLayout mStrangItemContentClick;
		private CheckBox mStrangItemCbUpload;
		public StrangerViewHolder(View view) {
			super(view);

			mStrangItemClick = (LinearLayout) view
					.findViewById(R.id.strang_item_click);
			mStrangItemContentClick = (FrameLayout) view
					.findViewById(R.id.strang_item_content_click);
			mStrangeItemAvatar = (ImageView) view
					.findViewById(R.id.iv_avatar);
			mStrangItemNumber = (TextView) view
					.findViewById(R.id.strang_item_number);
			mStrangItemRlSpam = (RelativeLayout) view
					.findViewById(R.id.strang_item_rl_spam);
			mStrangItemTvSpam = (TextView) view
					.findViewById(R.id.strang_item_tv_spam);
			mStrangItemFiletime = (TextView) view
					.findViewById(R.id.strang_item_filetime);
			mStrangItemFilesize = (TextView) view
					.findViewById(R.id.strang_item_filesize);
			mStrangItemCbUpload = (CheckBox) view
					.findViewById(R.id.cb_upload);
			mStrangItemNumber.setTypeface(typeface);
			mStrangItemFiletime.setTypeface(typeface);
			mStrangItemFilesize.setTypeface(typeface);
			mStrangItemTvSpam.setTypeface(typeface);

		}
	}

	/**
	 * Replaces spam_list's contents with the given items, copying the references, so later changes
	 * to the argument list do not affect it. A null argument leaves spam_list unchanged.
	 */
	public void addSpamList(ArrayList<RecordCall> list) {
		if (list != null) {
			spam_list.clear();
			spam_list.addAll(list);
		}
	}

	/**
	 * Passing null stops notifications, since every call checks for null.
	 */
	public void setDeleteCallback(DeleteSpamRecordCallback callback){
		this.callback = callback;
	}
}
