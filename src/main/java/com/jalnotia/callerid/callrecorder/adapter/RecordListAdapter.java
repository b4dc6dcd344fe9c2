/*
 * Shows recorded calls as cards and offers play, share, remark, upload and delete actions for each
 * one. Binding fills each row from its RecordCall and picks the card margins and background by
 * position, so that consecutive rows form one card with rounded ends. A tap plays the recording. A
 * long press opens an action dialog, and its delete entry opens a confirmation dialog. Confirming
 * removes the item from the shared list on the UI thread, then deletes its database row and file
 * on a background thread. The adapter passes itself to the remark dialog opened from the action
 * dialog.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.rey.material.widget.ImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class RecordListAdapter extends BaseRecyleAdapter<RecordCall> {

	private Context mContext;
	private Typeface typeface;
	private int px;
	/**
	 * Holds this adapter so that the anonymous listener and dialog classes can pass it on. Inside
	 * those classes, a bare this refers to the inner object, not to the adapter.
	 */
	private RecordListAdapter adapter;

	public RecordListAdapter(Context mContext, ArrayList<RecordCall> list) {
		super(mContext, list);
		this.mContext = mContext;
		typeface = FontUtil.getTypeface();

		// Eight dp converted to pixels, used as the card's outer margins in onBindViewHolder.
		px = DisplayUtil.dip2px(this.mContext, 8);
		
		adapter = this;

	}

	
	/**
	 * Builds the delete confirmation dialog for one recording. The position comes from the bind
	 * that created the long-press listener, so it can be stale by the time the user confirms.
	 */
	private void deleteTipsDialog(final Context context,final RecordCall recordCall,final int position) {
		new SimpleDialog.Builder(R.style.SimpleDialogLight) {
			@Override
			protected void onBuildDone(final Dialog dialog) {
				dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

				Typeface regular = FontUtil.getTypeface();

				TextView title = (TextView) dialog.findViewById(R.id.title);
				com.rey.material.widget.TextView cancel = (com.rey.material.widget.TextView) dialog.findViewById(R.id.cancel);
				com.rey.material.widget.TextView ok = (com.rey.material.widget.TextView) dialog.findViewById(R.id.ok);
				ok.setText(context.getString(R.string.block_delete));
				title.setText(context.getString(R.string.Are_you_sure_you_want_to_delete));

				title.setTypeface(regular);
				cancel.setTypeface(regular);
				ok.setTypeface(regular);

				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal is skipped only when the stored position is past the current end
						// of the list, for example position 5 when the list has shrunk to 3 items.
						// The remove itself goes by object, not by index.
						if ((position) < list.size()) {
							// The list is changed and redrawn first, so the row disappears at
							// once. The database row is deleted first and the file second, both on
							// a background thread.
							final String path = recordCall.getFilepath();
							list.remove(recordCall);
							notifyDataSetChanged();
							new Thread(new Runnable() {
								@Override
								public void run() {
									RecordCallDb.get().deleteDataByPath(path);
									File file = new File(path);
									file.delete();
								}
							}).start();

						}
						// The event is logged and the dialog is closed whether or not the item was
						// removed.
						MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_delete_click");
						dialog.dismiss();
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

			}
		}.contentView(R.layout.dialog_record_delete).build(context).show();
	}
	//长按事件
	private void showDialog(final RecordCall recordCall,final int position) {
		// Builds the long-press action dialog. Its four entries are record remark, share, delete
		// and upload, and all of them share one listener.
		new SimpleDialog.Builder(R.style.SimpleDialogLight) {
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

				dialog.layoutParams(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
				dialog.positiveActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.btn_gray));

				// Sets a bottom content margin of minus 25 dp, converted to pixels.
				dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(mContext, -25));

				FrameLayout record_long_record_click = (FrameLayout) dialog.findViewById(R.id.record_long_record_click);
				TextView record_long_record = (TextView) dialog.findViewById(R.id.record_long_record);
				FrameLayout record_long_share_clcik = (FrameLayout) dialog.findViewById(R.id.record_long_share_clcik);
				TextView record_long_share = (TextView) dialog.findViewById(R.id.record_long_share);
				FrameLayout record_long_delete_click = (FrameLayout) dialog.findViewById(R.id.record_long_delete_click);
				TextView record_long_delete = (TextView) dialog.findViewById(R.id.record_long_delete);
				FrameLayout record_long_upload_click = (FrameLayout) dialog.findViewById(R.id.record_long_upload_click);
				TextView record_long_upload = (TextView) dialog.findViewById(R.id.record_long_upload);

				record_long_record.setTypeface(RecordListAdapter.this.typeface);
				record_long_share.setTypeface(RecordListAdapter.this.typeface);
				record_long_delete.setTypeface(RecordListAdapter.this.typeface);
				record_long_upload.setTypeface(RecordListAdapter.this.typeface);

				// The upload entry appears only when the number type is not 101. The same rule
				// decides the upload icon in each row.
				if(recordCall.getNumbertype()!=101){
					record_long_upload_click.setVisibility(View.VISIBLE);
				}else{
					record_long_upload_click.setVisibility(View.GONE);
				}

				// Dispatches on the clicked view's id, then dismisses this dialog after every
				// action. For delete, that happens after the confirmation dialog has already been
				// opened.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.record_long_record_click:
							RecorderUtils.openRemarkDialog(mContext, recordCall, adapter);
							break;
						case R.id.record_long_share_clcik:
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SEND);
							// The authority is the package name plus ".fileprovider". If no
							// provider is declared with that authority for the file's location,
							// getUriForFile throws IllegalArgumentException.
							Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(recordCall.getFilepath()));
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.setType("audio/*");
							// NEW_TASK allows starting from a Context that may not be an Activity.
							// The read-URI grant lets the receiving app open the content URI.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, mContext.getResources().getString(R.string.share));
							// The chooser gets NEW_TASK as well, because the chooser is the intent
							// that is actually started.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							mContext.startActivity(chooser);
							MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_share_count");
							break;
						case R.id.record_long_delete_click:
							deleteTipsDialog(mContext,recordCall,position);
							break;
						case R.id.record_long_upload_click:
							RecorderUtils.uploadTipsDialog(mContext, recordCall);
							MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_long_upload_count");
							break;

						}
						dialog.dismiss();
					}
				};

				record_long_record_click.setOnClickListener(onClickListener);
				record_long_share_clcik.setOnClickListener(onClickListener);
				record_long_delete_click.setOnClickListener(onClickListener);
				record_long_upload_click.setOnClickListener(onClickListener);
			}

		}.contentView(R.layout.dialog_record_long).build(mContext).show();

	}

	/**
	 * Fills one row and sets its click, long-click and upload listeners again on every bind. Each
	 * listener captures this row's RecordCall and position, so a recycled holder never acts on the
	 * previous item.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		RecordListViewHolder holder = (RecordListViewHolder) viewHolder;
		if (holder != null) {
			final RecordCall recordCall = list.get(position);
			holder.mStrangItemNumber.setText(recordCall.getShowName());
			//设置呼入呼出的图标
			if (recordCall.getPhonestatus() == 111) {
				// A phone status of 111 gets the outgoing icon, and every other value gets the
				// incoming icon.
				holder.mStrangItemLogo.setImageResource(R.drawable.ic_calllog_outgoing_nomal);
			} else {
				holder.mStrangItemLogo.setImageResource(R.drawable.ic_calllog_incomming_normal);
			}
			//显示文件大小
			holder.mStrangItemFilesize.setText(recordCall.getFilesizestring());
			//显示备注
			String remark = recordCall.getRemark();
			// A null remark hides the remark view. Any non-null remark is shown as it is.
			if (remark != null) {
				holder.mStrangItemRemark.setText(remark);
				holder.mStrangItemRemark.setVisibility(View.VISIBLE);
			} else {
				holder.mStrangItemRemark.setVisibility(View.GONE);
			}
			//通话时长
			holder.mStrangItemFiletime.setText(recordCall.getTimespanstring());
			//录音时间
			holder.mStrangItemCalltime.setText(recordCall.getRecordtimems());
			// Only the first row shows the header, with the recorder history title. Other rows
			// hide the whole header container, which also hides the date text inside it.
			if (position == 0) {
				holder.mStrangTvDate.setVisibility(View.VISIBLE);
				holder.mStrangDateTop.setVisibility(View.VISIBLE);
				holder.mStrangTvDate.setText(mContext.getString(R.string.recorder_history));
			} else {
				holder.mStrangDateTop.setVisibility(View.GONE);
			}
			//点击事件
			holder.mStrangItemContentClick.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RecorderUtils.openAudioPlayDialog(mContext,
									recordCall.getFilename(),
									recordCall.getFilepath());
						}
					});
			//长按事件
			holder.mStrangItemContentClick.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					showDialog(recordCall,position);
					// Consumed, so lifting the finger does not also play the recording.
					return true;
				}
			});
			// The filter button is always hidden in this list.
			if(holder.mStrangIbFilter.getVisibility()==View.VISIBLE){
				holder.mStrangIbFilter.setVisibility(View.GONE);
			}
			// 上传事件
			holder.mStrangItemUpload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RecorderUtils.uploadTipsDialog(mContext, recordCall);
							MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_button_upload_count");
						}
					});

			// Chooses the card piece by position. With a list of 3, rows 0, 1 and 2 get the top,
			// center and bottom backgrounds. Top margins appear only on row 0 and bottom margins
			// only on row 2. A list of 1 gets the full card with px on all four sides.
			if (list.size() == 1) {
				RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px,
						px);
				holder.mStrangItemClick
						.setBackgroundResource(R.drawable.bg_list_card);
			} else if (position == 0) {
				RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px, 0);
				holder.mStrangItemClick
						.setBackgroundResource(R.drawable.bg_list_card_top);
			} else if (position == (list.size() - 1)) {
				RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, px);
				holder.mStrangItemClick
						.setBackgroundResource(R.drawable.bg_list_card_bottom);
			} else {
				RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, 0);
				holder.mStrangItemClick
						.setBackgroundResource(R.drawable.bg_list_card_center);
			}

			// The spam label shows only when the number type is not 101 and the harass status is
			// 121. Otherwise the label is INVISIBLE, so it keeps its space in the layout, unlike
			// GONE.
			if (recordCall.getNumbertype() != 101
					&& recordCall.getHarassstatus() == 121) {
				holder.mStrangItemRlSpam.setVisibility(View.VISIBLE);
				String label = AppUtils.getTypeLabelName(mContext,recordCall.getPhoneType());
				holder.mStrangItemTvSpam.setText(label);
			} else {
				holder.mStrangItemRlSpam.setVisibility(View.INVISIBLE);
			}

			// The upload icon follows the same number-type rule as the upload entry in the
			// long-press dialog.
			if (recordCall.getNumbertype() != 101) {
				holder.mStrangItemUpload.setVisibility(View.VISIBLE);
			} else {
				holder.mStrangItemUpload.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Every row uses the same layout, so the view type is ignored.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecordListViewHolder(inflater.inflate(R.layout.stranger_recorder_item, parent, false));
	}

	/**
	 * Looks up the row's views once, when the holder is created, so binding only sets values on
	 * them.
	 */
	private class RecordListViewHolder extends RecyclerView.ViewHolder {
		private ImageButton mStrangIbFilter;
		private TextView mStrangItemNumber;
		private ImageView mStrangItemLogo;
		private TextView mStrangItemCalltime;
		private TextView mStrangItemFiletime;
		private TextView mStrangItemFilesize;
		private TextView mStrangItemRemark;
		private LinearLayout mStrangItemClick;
		private RelativeLayout mStrangDateTop;
		private TextView mStrangTvDate;
		private FrameLayout mStrangItemContentClick;
		private RelativeLayout mStrangItemRlSpam;
		private TextView mStrangItemTvSpam;
		private ImageView mStrangItemUpload;

		public RecordListViewHolder(View view) {
			super(view);
			mStrangIbFilter = (ImageButton) view
					.findViewById(R.id.strang_ib_filter);
			mStrangItemNumber = (TextView) view
					.findViewById(R.id.strang_item_number);
			mStrangItemLogo = (ImageView) view
					.findViewById(R.id.strang_item_logo);
			mStrangItemCalltime = (TextView) view
					.findViewById(R.id.strang_item_calltime);
			mStrangItemFiletime = (TextView) view
					.findViewById(R.id.strang_item_filetime);
			mStrangItemFilesize = (TextView) view
					.findViewById(R.id.strang_item_filesize);
			mStrangItemRemark = (TextView) view
					.findViewById(R.id.strang_item_remark);
			mStrangItemClick = (LinearLayout) view
					.findViewById(R.id.strang_item_click);
			mStrangDateTop = (RelativeLayout) view
					.findViewById(R.id.strang_date_top);
			mStrangTvDate = (TextView) view.findViewById(R.id.strang_tv_date);
			mStrangItemContentClick = (FrameLayout) view
					.findViewById(R.id.strang_item_content_click);
			mStrangItemRlSpam = (RelativeLayout) view
					.findViewById(R.id.strang_item_rl_spam);
			mStrangItemTvSpam = (TextView) view
					.findViewById(R.id.strang_item_tv_spam);
			mStrangItemUpload = (ImageView) view
					.findViewById(R.id.strang_item_upload);

			// Fonts are applied once per holder. The upload icon, logo and filter button need
			// none.
			mStrangItemNumber.setTypeface(typeface);
			mStrangItemCalltime.setTypeface(typeface);
			mStrangItemFiletime.setTypeface(typeface);

			mStrangItemFilesize.setTypeface(typeface);
			mStrangItemRemark.setTypeface(typeface);

			mStrangTvDate.setTypeface(typeface);
			mStrangItemTvSpam.setTypeface(typeface);

		}
	}

}
