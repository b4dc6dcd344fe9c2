/*
 * Drives a RecyclerView of call recordings that can hold two kinds of header row, a dismissible
 * tip card and a spam-upload card, above ordinary recording rows. Each row's RecordCall number
 * picks its view type and holder. Recording rows that share a record time are drawn as one card
 * with a date header. The spam card runs a batch upload of pending spam recordings:
 * uploadTipsDialog builds the pending list, then uploadSpamRecord and startUpload call each other
 * once per item until all succeed or one fails. Shared state (spamViewHolder, spam_list_upload,
 * headerHeight) is written during binding and read by the dialogs and upload callbacks, so the
 * spam card must have been bound before any upload starts.
 */
package com.jalnotia.callerid.callrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.YH_JNITest;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.fragment.StrangerRecordFragment;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.uploadrecord.UploadRecorder;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.CountryUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.Analytics;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.Utils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * The shared row list comes from BaseRecyleAdapter as list, and inflater is used from it as well.
 * Header rows live in that list as RecordCall entries whose number is "tip" or "spam_list".
 */
public class StrangerRecordAdapter extends BaseRecyleAdapter<RecordCall> {
    /**
     * View type for the tip row; it must differ from 0 (recording rows) and from SPAM_UPLOAD.
     */
    public static final int TIP_VIEW = 1000;
    /**
     * View type for the spam-upload card row.
     */
    public static final int SPAM_UPLOAD = 1001;
    private Context mContext;
    /**
     * Eight dp in pixels, set once in the constructor and used for every card margin in the
     * recording rows.
     */
    private int px;
    /**
     * Points at this adapter so anonymous listeners can pass it to RecorderUtils.openRemarkDialog;
     * inside those listeners, this means the listener.
     */
    private StrangerRecordAdapter adapter;
    /**
     * Receives taps on the filter button, which only the first recording row shows; null means
     * taps are ignored.
     */
    private FilterCallback callback;
    private Typeface typeface;
    /**
     * Set to the recording whose long-press menu was last built.
     */
    private RecordCall longPressedCall;
    /**
     * The most recently bound spam card holder. The upload methods, the dialogs and stopSpamUpload
     * all draw progress and buttons through it.
     */
    private SpamViewHolder spamViewHolder;
    /**
     * Inner adapter for the spam card's own list, rebuilt on every bind of that card.
     */
    private SpamRecordAdapter adapter_spamlist;
    /**
     * Starts from the stored preference. It is flipped to true the first time an uploadable row
     * shows the upload bubble, so the bubble appears at most once.
     */
    private boolean isopenuploadtip = AppPreferences.getIsOpenRecordUploadTip();
    /**
     * Spam recordings supplied through addSpamList; the inner list and the pending-upload filter
     * both read it.
     */
    private ArrayList<RecordCall> spam_list = new ArrayList<>();
    /**
     * Pending batch: items of spam_list with isupload 0, filled by uploadTipsDialog.
     * uploadSpamRecord indexes it by position, and it is cleared when a batch stops or is
     * cancelled.
     */
    private ArrayList<RecordCall> spam_list_upload = new ArrayList<>();
    private boolean noTipChecked = true;
    /**
     * Height reported to callers through getHeaderHeight. Each header bind sets it, and removing a
     * header row sets it to 0.
     */
    private int headerHeight;

    /**
     * Caches the shared typeface and the 8dp pixel value before any holder is created, because the
     * holder constructors read typeface.
     */
    public StrangerRecordAdapter(Context context, ArrayList<RecordCall> list) {
        super(context, list);
        this.mContext = context;
        typeface = FontUtil.getTypeface();
        px = DisplayUtil.dip2px(mContext, 8);
        adapter = this;
    }

    @Override
    public int getItemViewType(int position) {
        // Sentinel numbers mark header rows: "tip" gives TIP_VIEW, "spam_list" gives SPAM_UPLOAD,
        // and any other number, including null, gives 0.
        return "tip".equals(list.get(position).getNumber()) ?
                TIP_VIEW : "spam_list".equals(list.get(position).getNumber()) ? SPAM_UPLOAD : 0;
    }

    /**
     * Inflates one of three layouts from the view type that getItemViewType returned; any type
     * other than the two constants gets a recording row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int switchType) {
        if (switchType == TIP_VIEW) {
            View tipLayout = inflater.inflate(R.layout.record_tip_layout, parent, false);
            return new TipViewHolder(tipLayout);
        } else if (switchType == SPAM_UPLOAD) {
            View spamUploadLayout = inflater.inflate(R.layout.record_spam_upload_layout, parent, false);
            return new SpamViewHolder(spamUploadLayout);
        } else {
            View view = inflater.inflate(R.layout.stranger_recorder_item, parent, false);
            return new StrangerViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The type is taken again from the row itself, so the cast below always matches the holder
        // made in onCreateViewHolder.
        int switchType = getItemViewType(position);
        if (switchType == TIP_VIEW) {
            final TipViewHolder holder = (TipViewHolder) viewHolder;
            // The listener is set again on every bind and captures this bind's position, so it
            // always removes the index the tip held when it was last bound.
            holder.mRecordTipBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip row is removed from the shared list, and the preference records the
                    // dismissal. hasTipHeader and headerHeight are reset so getHeaderHeight reports no
                    // header any more. All remaining rows are rebound so their positions stay
                    // current.
                    list.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(0, list.size());
                    AppPreferences.setIsOpenRecordTip(true);
                    StrangerRecordFragment.hasTipHeader = false;
                    headerHeight = 0;
                }
            });
            // The header height is the tip card's measured height plus 16dp, read back through
            // getHeaderHeight.
            headerHeight = holder.mRecordTipFl.getMeasuredHeight() + DisplayUtil.dip2px(mContext, 16);
        } else if (switchType == SPAM_UPLOAD) {
            // Stored in a field because later upload callbacks update this card's progress bar and
            // buttons long after this bind returns.
            spamViewHolder = (SpamViewHolder) viewHolder;

            // A fresh inner adapter is built from spam_list on every bind, so data passed in
            // through addSpamList shows up the next time this row binds.
            adapter_spamlist = new SpamRecordAdapter(mContext, new ArrayList<RecordCall>());
            // Callbacks from the inner spam list: one for a deleted item and one for a selection
            // change.
            adapter_spamlist.setDeleteCallback(new SpamRecordAdapter.DeleteSpamRecordCallback() {
                @Override
                public void onDeleteClick() {

                    // Sends an "updateview" broadcast; whoever listens for that action refreshes
                    // the data.
                    Intent intent = new Intent();
                    intent.setAction("updateview");
                    mContext.sendBroadcast(intent);

                }

                @Override
                public void onSelectClick() {
                    // Counts spam recordings not yet uploaded (isupload 0) so the upload-all
                    // button's background can show whether anything is left to send.
                    ArrayList<RecordCall> list = new ArrayList<>();
                    if (spam_list != null && spam_list.size() > 0) {
                        for (int i = 0; i < spam_list.size(); i++) {
                            RecordCall recordCall = spam_list.get(i);
                            if (recordCall.getIsupload() == 0) {
                                list.add(recordCall);
                            }
                        }
                    }

                    // With nothing pending, the button gets the gray background; with at least one
                    // pending item, it gets the normal one.
                    if (list.size() == 0) {
                        spamViewHolder.fl_upload_all.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect_record_gray));
                    } else {
                        spamViewHolder.fl_upload_all.setBackground(mContext.getResources().getDrawable(R.drawable.bg_rect));
                    }
                }
            });


            // The inner RecyclerView gets a new vertical layout manager and animator on each bind,
            // matching the new inner adapter.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            spamViewHolder.lv_spamcalls.setLayoutManager(linearLayoutManager);
            spamViewHolder.lv_spamcalls.setItemAnimator(new DefaultItemAnimator());
            spamViewHolder.lv_spamcalls.setAdapter(adapter_spamlist);

            // Items are copied into the inner adapter only when there are some, so an empty
            // spam_list leaves the inner list empty.
            if (spam_list != null && spam_list.size() > 0) {
                adapter_spamlist.addDataList(spam_list, true);
                adapter_spamlist.notifyDataSetChanged();
            }

            // The close button acts in one of two ways, depending on whether an upload is running.
            spamViewHolder.lib_close_spamcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The upload-all button is hidden while a batch runs, so GONE means an upload
                    // is in progress and closing first asks for confirmation.
                    if (spamViewHolder.fl_upload_all.getVisibility() == View.GONE) {
                        showCancelUpload();
                    } else {
                        MobclickAgent.onEvent(mContext, "cord_one_key_upload_close");
                        // No upload running: the card row is removed.
                        // AppPreferences.setShowSpam(false) is stored and the header height is
                        // cleared, as when the tip is dismissed.
                        list.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(0, list.size());
                        StrangerRecordFragment.hasSpamUploadHeader = false;
                        AppPreferences.setShowSpam(false);
                        headerHeight = 0;
                    }
                }
            });

            // Starts the batch flow only when spam_list has items; uploadTipsDialog then filters
            // out items already uploaded.
            spamViewHolder.fl_upload_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (spam_list != null && spam_list.size() > 0) {
                        MobclickAgent.onEvent(mContext, "cord_one_key_upload_click");
                        uploadTipsDialog(mContext);
                    }
                }
            });
            // The spam card's header height is its measured frame plus 34dp. It is read back
            // through getHeaderHeight.
            headerHeight = spamViewHolder.spam_upload_fl.getMeasuredHeight() + DisplayUtil.dip2px(mContext, 34);

        } else {
            final StrangerViewHolder holder = (StrangerViewHolder) viewHolder;
            // Returns early, leaving the row unbound, if the cast yields null.
            if (holder == null)
                return;
            // Data rows are read straight from the shared list at the bound position, so the
            // header rows count as positions too.
            final RecordCall recordCall = list.get(position);
            holder.mStrangItemNumber.setText(recordCall.getShowName());

            // Phone status 111 selects ic_calllog_outgoing_nomal; any other value selects
            // ic_calllog_incomming_normal.
            if (recordCall.getPhonestatus() == 111) {
                holder.mStrangItemLogo.setImageResource(R.drawable.ic_calllog_outgoing_nomal);
            } else {
                holder.mStrangItemLogo.setImageResource(R.drawable.ic_calllog_incomming_normal);
            }
            holder.mStrangItemFilesize.setText(recordCall.getFilesizestring());

            // A null remark hides the remark line. An empty string is still shown, as a blank
            // visible line.
            String remark = recordCall.getRemark();
            if (remark != null) {
                holder.mStrangItemRemark.setText(remark);
                holder.mStrangItemRemark.setVisibility(View.VISIBLE);
            } else {
                holder.mStrangItemRemark.setVisibility(View.GONE);
            }


            holder.mStrangItemFiletime.setText(recordCall.getTimespanstring());

            // Groups consecutive rows with the same record time into one card: the first row shows
            // the date header with a top background, middle rows get center, and the last gets
            // bottom. Example with times A, A, B at positions 0 to 2: position 1 matches position
            // 0, so its date is hidden, and its next row differs, so it gets bg_list_card_bottom.
            if (list != null && list.size() > 1 && position > 0) {
                String recordtime0 = list.get(position - 1).getRecordtime();

                String recordtime1 = list.get(position).getRecordtime();


                // The previous row has the same record time, so this row continues a card already
                // begun and its date header is hidden.
                if (recordtime0 != null && recordtime0.equals(recordtime1)) {
                    holder.mStrangTvDate.setVisibility(View.GONE);
                    holder.mStrangDateTop.setVisibility(View.GONE);
                    // The last row of the whole list closes its group with a bottom background and
                    // a bottom margin.
                    if (position == list.size() - 1) {
                        RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, px);
                        holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_bottom);
                    } else {
                        // position + 1 is valid here because this branch only runs when position
                        // is not the last index.
                        String recordtime2 = list.get(position + 1).getRecordtime();
                        if (recordtime2 != null && recordtime2.equals(recordtime1)) {
                            RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, 0);
                            holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_center);
                        } else {
                            RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, 0);
                            holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_bottom);
                        }
                    }
                } else {
                    // A new time starts a new group: the date is shown with a top margin, and the
                    // background depends on whether the next row joins the group.
                    holder.mStrangTvDate.setVisibility(View.VISIBLE);
                    holder.mStrangDateTop.setVisibility(View.VISIBLE);
                    holder.mStrangTvDate.setText(recordtime1);
                    RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px, 0);
                    // The last row that begins its own group is a single full card with margins on
                    // all sides. In the A, A, B example, position 2 takes this path and gets
                    // bg_list_card.
                    if (position == list.size() - 1) {

                        if (recordtime0 != null && recordtime0.equals(recordtime1)) {
                            RecorderUtils.setMargins(holder.mStrangItemClick, px, 0, px, 0);
                            holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_bottom);
                        } else {
                            RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px, px);
                            holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card);
                        }
                    } else {
                        // The next row, if it has the same time, makes this the top of a card;
                        // otherwise this row is a single card.
                        if (position + 1 < list.size()) {
                            String recordtime2 = list.get(position + 1).getRecordtime();
                            if (recordtime2 != null && recordtime2.equals(recordtime1)) {
                                holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_top);
                            } else {
                                holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card);
                            }
                        } else {
                            holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_top);
                        }
                    }
                }
            }

            // The recording's time-of-day text fills the call-time field in every branch.
            holder.mStrangItemCalltime.setText(recordCall.getRecordtimems());

            // The first recording row, at position 0 or at position 1 behind one header row,
            // always shows the filter button and its date. It overrides whatever the grouping
            // block above chose.
            if (position == 0 || (position == 1 && ("tip".equals(list.get(0).getNumber()) || "spam_list".equals(list.get(0).getNumber())))) {
                holder.mStrangIbFilter.setVisibility(View.VISIBLE);
                holder.mStrangTvDate.setVisibility(View.VISIBLE);
                holder.mStrangDateTop.setVisibility(View.VISIBLE);
                holder.mStrangTvDate.setText(recordCall.getRecordtime());
                // When this is the only recording row, with or without one header row before it,
                // it is drawn as a full single card.
                if (list.size() == 1 || (list.size() == 2 && ("tip".equals(list.get(0).getNumber()) || "spam_list".equals(list.get(0).getNumber())))) {
                    RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px, px);
                    holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card);
                } else {
                    RecorderUtils.setMargins(holder.mStrangItemClick, px, px, px, 0);
                    holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_top);
                }

                // If a following row exists, its record time decides between a top background
                // (same time) and a single card.
                if (position + 1 < list.size()) {
                    String recordtime1 = list.get(position).getRecordtime();
                    String recordtime2 = list.get(position + 1).getRecordtime();
                    if (recordtime2 != null && recordtime2.equals(recordtime1)) {
                        holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card_top);
                    } else {
                        holder.mStrangItemClick.setBackgroundResource(R.drawable.bg_list_card);
                    }
                }
            } else {
                // Every other recording row hides the filter button; holders are reused, so it
                // must be hidden on each bind.
                holder.mStrangIbFilter.setVisibility(View.GONE);
            }


            // A row gets the spam badge, label and avatar only when its number type is not 101 and
            // its harass status is 121; every other row gets the gray avatar and no badge.
            if (recordCall.getNumbertype() != 101 && recordCall.getHarassstatus() == 121) {
                holder.mStrangItemRlSpam.setVisibility(View.VISIBLE);
                holder.mStrangItemTvSpam.setText(AppUtils.getTypeLabelName(mContext, recordCall.getPhoneType()));
                holder.mStrangeItemAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_photo_spam));
                holder.mStrangeItemRedGuide.setVisibility(View.VISIBLE);
                // For spam rows, the red guide marker shows only while the recording has not been
                // uploaded.
                if (recordCall.getIsupload() == 1) {
                    holder.mStrangeItemRedGuide.setVisibility(View.GONE);
                }else {
                    holder.mStrangeItemRedGuide.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mStrangItemRlSpam.setVisibility(View.INVISIBLE);
                holder.mStrangeItemAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_gray));
                holder.mStrangeItemRedGuide.setVisibility(View.GONE);
            }

            // The upload-done mark follows isupload alone, for spam and non-spam rows alike.
            if (recordCall.getIsupload() == 1) {
                holder.mStrangeItemUploadOk.setVisibility(View.VISIBLE);
            } else {
                holder.mStrangeItemUploadOk.setVisibility(View.GONE);
            }

            // Rows whose number type is 101 get no upload button; all others do, and the first
            // such bind may show the one-time upload bubble.
            if (recordCall.getNumbertype() != 101) {
                holder.mStrangItemUpload.setVisibility(View.VISIBLE);
                // The in-memory flag and the stored preference are both set, so the bubble does
                // not show again on later binds or in a new adapter.
                if (!isopenuploadtip) {
                    RecorderUtils.openBubblePopupWindow(mContext, holder.mStrangItemUpload, mContext.getString(R.string.uploadTip));
                    isopenuploadtip = true;
                    AppPreferences.setIsOpenRecordUploadTip(true);
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_guide_show");
                }
            } else {
                holder.mStrangItemUpload.setVisibility(View.GONE);
            }

            // Tapping the row body opens the audio player dialog for this recording's file name
            // and path.
            holder.mStrangItemContentClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecorderUtils.openAudioPlayDialog(mContext, recordCall.getFilename(), recordCall.getFilepath());
                }
            });

            // A long press opens the action menu for this recording and consumes the event by
            // returning true.
            holder.mStrangItemContentClick.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDialog(recordCall, position);
                    return true;
                }
            });

            // The filter button is visible only on the first recording row; its tap is handed to
            // callback when one is set.
            holder.mStrangIbFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onFilterClick(v);
                    }
                }
            });


            // Per-row upload goes through RecorderUtils.uploadTipsDialog with this single
            // recording, separate from the spam card's batch flow.
            holder.mStrangItemUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecorderUtils.uploadTipsDialog(mContext, recordCall);
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_button_upload_count");
                }
            });

        }
    }

    /**
     * Confirms deletion of one recording. On confirm, the row leaves the list right away, and its
     * database entry and audio file are removed on a background thread.
     */
    private void deleteTipsDialog(final Context mContext, final RecordCall recordCall, final int position) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Typeface typeface = FontUtil.getTypeface();
                final TextView tv_title = (TextView) dialog.findViewById(R.id.title);
                final com.rey.material.widget.TextView mCancle = (com.rey.material.widget.TextView) dialog.findViewById(R.id.cancel);
                final com.rey.material.widget.TextView mDelete = (com.rey.material.widget.TextView) dialog.findViewById(R.id.ok);
                mDelete.setText(mContext.getString(R.string.block_delete));
                tv_title.setText(mContext.getString(R.string.Are_you_sure_you_want_to_delete));
                tv_title.setTypeface(typeface);
                mCancle.setTypeface(typeface);
                mDelete.setTypeface(typeface);
                mDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the index from the last bind; the removal below works by
                        // object, so this only checks that the list has not shrunk below that
                        // index.
                        if (position < list.size()) {
                            // The path is read before the row is removed so that the background
                            // thread has it after the UI has moved on.
                            final String path = recordCall.getFilepath();
                            // Removal by object rather than by index deletes this recording even
                            // if other rows have shifted since the bind.
                            list.remove(recordCall);
                            notifyDataSetChanged();
                            // The database row and the file are deleted off the main thread;
                            // nothing reports back, and the UI has already been updated.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    RecordCallDb.get().deleteDataByPath(path);
                                    new File(path).delete();
                                }
                            }).start();

                            MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_delete_click");
                        }

                        dialog.dismiss();
                    }
                });

                mCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        builder.contentView(R.layout.dialog_record_delete)
                .build(mContext).show();
    }

    /**
     * Builds the long-press menu for one recording with four actions: remark, share, delete and
     * upload. Any action dismisses the menu after running.
     */
    private void showDialog(final RecordCall recordCall, final int position) {

        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {

                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.positiveActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.btn_gray));
                // A negative 25dp bottom margin pulls the dialog content down into the space below
                // it.
                dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(mContext, -25));

                FrameLayout fl_record = (FrameLayout) dialog.findViewById(R.id.record_long_record_click);
                TextView mRecord = (TextView) dialog.findViewById(R.id.record_long_record);
                FrameLayout mShareClick = (FrameLayout) dialog.findViewById(R.id.record_long_share_clcik);
                TextView mShare = (TextView) dialog.findViewById(R.id.record_long_share);
                FrameLayout mDeleteClick = (FrameLayout) dialog.findViewById(R.id.record_long_delete_click);
                TextView mDelete = (TextView) dialog.findViewById(R.id.record_long_delete);
                FrameLayout mUploadClick = (FrameLayout) dialog.findViewById(R.id.record_long_upload_click);
                TextView mUpload = (TextView) dialog.findViewById(R.id.record_long_upload);

                mRecord.setTypeface(typeface);
                mShare.setTypeface(typeface);
                mDelete.setTypeface(typeface);
                mUpload.setTypeface(typeface);

                // Kept in a field before the actions are wired up, so it always names the
                // recording this menu was built for.
                longPressedCall = recordCall;

                // Matches the row rule: number type 101 gets no upload action.
                if (recordCall.getNumbertype() != 101) {
                    mUploadClick.setVisibility(View.VISIBLE);
                } else {
                    mUploadClick.setVisibility(View.GONE);
                }

                // One listener serves all four actions and tells them apart by view id.
                View.OnClickListener dowithSubmit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.record_long_record_click:
                                RecorderUtils.openRemarkDialog(mContext, recordCall, adapter);
                                break;

                            case R.id.record_long_share_clcik:
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                // The file is shared through FileProvider with the authority
                                // packageName + ".fileprovider", so the manifest must declare a
                                // provider with that authority.
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", new File(recordCall.getFilepath())));
                                intent.setType("audio/*");
                                // The read-permission grant lets the receiving app open the
                                // content URI. NEW_TASK is required because mContext may not be an
                                // Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Intent chooser = Intent.createChooser(intent, mContext.getResources().getString(R.string.share));
                                // The chooser is a new Intent, so it needs NEW_TASK again before
                                // startActivity from a non-Activity context.
                                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(chooser);
                                MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_share_count");
                                break;

                            case R.id.record_long_delete_click:
                                deleteTipsDialog(mContext, recordCall, position);
                                break;

                            case R.id.record_long_upload_click:
                                RecorderUtils.uploadTipsDialog(mContext, recordCall);
                                MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_long_upload_count");
                                break;
                        }
                        // Dismissed after every action; the delete action has already opened its
                        // own confirmation dialog.
                        dialog.dismiss();
                    }
                };
                fl_record.setOnClickListener(dowithSubmit);
                mShareClick.setOnClickListener(dowithSubmit);
                mDeleteClick.setOnClickListener(dowithSubmit);
                mUploadClick.setOnClickListener(dowithSubmit);
            }

            // Both overrides only call the superclass, so the dialog's default button behavior is
            // kept.
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.contentView(R.layout.dialog_record_long)
                .build(mContext).show();
    }

    /**
     * Starts the spam batch upload: it collects pending items, then either starts at once, shows
     * the mobile-data warning, or asks for confirmation first.
     */
    public void uploadTipsDialog(final Context mContext) {
        // The pending list is rebuilt from scratch on each call, so items uploaded in an earlier
        // batch (isupload 1) are left out.
        spam_list_upload.clear();
        if (spam_list != null && spam_list.size() > 0) {
            for (int i = 0; i < spam_list.size(); i++) {
                RecordCall recordCall = spam_list.get(i);
                if (recordCall.getIsupload() == 0) {
                    spam_list_upload.add(recordCall);
                }
            }
        }
        if (LogUtil.enabled) {
            LogUtil.log("recorder", "spam_list_upload:" + spam_list_upload.size());
        }
        // With no pending items, nothing happens: no dialog and no upload.
        if (spam_list_upload != null && spam_list_upload.size() > 0) {
            // A true preference means the user chose earlier not to see the confirmation dialog.
            // The flow then goes straight to the traffic check.
            if (AppPreferences.getIsShowUploadTipDialog()) {
                // On mobile data the traffic warning dialog decides whether to upload; otherwise
                // the card switches to progress mode and upload begins at item 0.
                if (AppUtils.isTraffic(mContext)) {
                    openTrafficTipDialog(mContext);
                } else {
                    spamViewHolder.fl_upload_all.setVisibility(View.GONE);
                    spamViewHolder.rl_pro.setVisibility(View.VISIBLE);
                    uploadSpamRecord(0);
                }
            } else {
                // The confirmation dialog is shown. Its confirm button starts the batch, and its
                // checkbox can turn the dialog off for later calls.
                MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_dialog_show");
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
                    @Override
                    protected void onBuildDone(final Dialog dialog) {
                        dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialog.positiveActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.btn_gray));
                        dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(mContext, -25));
                        Typeface tf = FontUtil.getTypeface();
                        // noTipChecked mirrors the "don't show again" checkbox. It is reset on every
                        // build so a toggle from an earlier dialog does not carry over.
                        noTipChecked = true;

                        TextView title = (TextView) dialog.findViewById(R.id.title);
                        TextView content = (TextView) dialog.findViewById(R.id.content);
                        TextView trafficTip = (TextView) dialog.findViewById(R.id.record_upload_dialog_traffic);
                        final CheckBox mRecordUploadDialogRb = (CheckBox) dialog.findViewById(R.id.record_upload_dialog_rb);
                        TextView mTv_no_tip = (TextView) dialog.findViewById(R.id.tv_no_tip);
                        RelativeLayout mLl_no_tip = (RelativeLayout) dialog.findViewById(R.id.ll_no_tip);
                        FrameLayout ll_cancle = (FrameLayout) dialog.findViewById(R.id.ll_cancle);
                        TextView mTv_cancel = (TextView) dialog.findViewById(R.id.tv_cancle);
                        FrameLayout mConfirmFl = (FrameLayout) dialog.findViewById(R.id.record_upload_dialog_confirm_fl);
                        TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
                        LImageButton mRecordUploadDialogClose = (LImageButton) dialog.findViewById(R.id.record_upload_dialog_close);

                        title.setTypeface(tf);
                        content.setTypeface(tf);
                        mTv_no_tip.setTypeface(tf);
                        mTv_cancel.setTypeface(tf);
                        tv_ok.setTypeface(tf);
                        trafficTip.setTypeface(tf);


                        // Tapping the "don't show again" row toggles both the checkbox and
                        // noTipChecked so they stay in step.
                        mLl_no_tip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (noTipChecked) {
                                    mRecordUploadDialogRb.setChecked(false);
                                    noTipChecked = false;
                                } else {
                                    mRecordUploadDialogRb.setChecked(true);
                                    noTipChecked = true;
                                }
                            }
                        });

                        // The mobile-data warning line shows inside this dialog only when
                        // AppUtils.isTraffic reports true.
                        if (AppUtils.isTraffic(mContext)) {
                            trafficTip.setVisibility(View.VISIBLE);
                        } else {
                            trafficTip.setVisibility(View.GONE);
                        }

                        // Confirm hides the upload-all button, shows the progress area and starts
                        // at item 0 before dismissing; the hidden button is what the close handler
                        // uses to tell that a batch is running.
                        mConfirmFl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                spamViewHolder.fl_upload_all.setVisibility(View.GONE);
                                spamViewHolder.rl_pro.setVisibility(View.VISIBLE);
                                uploadSpamRecord(0);
                                // The preference is stored only when the checkbox is checked at
                                // confirm time; cancel or close leave it unchanged.
                                if (mRecordUploadDialogRb.isChecked()) {
                                    AppPreferences.setIsShowUploadTipDialog(true);
                                } else {
                                    MobclickAgent.onEvent(mContext, "recorder_upload_tip_dialog_cancel_no_show");
                                }
                                dialog.dismiss();

                                MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_dialog_click");
                            }
                        });

                        mRecordUploadDialogClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        ll_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                };

                builder.contentView(R.layout.dialog_record_upload)
                        .build(mContext).show();

            }
        }
    }

    // Uploads the pending spam recordings one after another; position is the number already uploaded.
    private void uploadSpamRecord(int position) {
        // Each size from one to three has its own branch with fixed progress steps. Two items show
        // 30%, 60%, then 100%; three items show 25%, 50%, 75%, then 100%. When position equals the
        // size, every item is done. A pending list larger than three matches no branch here, so no
        // upload starts.
        if (LogUtil.enabled) {
            LogUtil.log("recorder", "list:" + spam_list_upload.size());
        }
        // An empty pending list, for instance after a cancel or a stop, makes this a no-op, so a
        // late call from a finished task does nothing.
        if (spam_list_upload != null && spam_list_upload.size() > 0) {
            if (spam_list_upload.size() == 1) {
                switch (position) {
                    case 0:
                        spamViewHolder.my_progress.setProgress(30);
                        spamViewHolder.tv_progress.setText("30%");
                        startUpload(mContext, spam_list_upload.get(0), 0);
                        break;
                    case 1:
                        spamViewHolder.my_progress.setProgress(100);
                        spamViewHolder.tv_progress.setText("100%");
                        // On completion, the first row is removed and the spam-header flag and
                        // height are cleared. An "updateview_spam" broadcast then lets listeners
                        // reload.
                        if (list != null && list.size() > 0) {
                            headerHeight = 0;
                            list.remove(0);
                            notifyItemRemoved(0);
                            notifyItemRangeChanged(0, list.size());
                            StrangerRecordFragment.hasSpamUploadHeader = false;
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.Upload_successfully), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("updateview_spam");
                        mContext.sendBroadcast(intent);
                        break;
                }
            }

            // Two items: position 0 and 1 each upload one item, and position 2 completes the
            // batch.
            if (spam_list_upload.size() == 2) {
                switch (position) {
                    case 0:
                        spamViewHolder.my_progress.setProgress(30);
                        spamViewHolder.tv_progress.setText("30%");
                        startUpload(mContext, spam_list_upload.get(0), 0);
                        break;
                    case 1:
                        spamViewHolder.my_progress.setProgress(60);
                        spamViewHolder.tv_progress.setText("60%");
                        startUpload(mContext, spam_list_upload.get(1), 1);
                        break;
                    case 2:
                        spamViewHolder.my_progress.setProgress(100);
                        spamViewHolder.tv_progress.setText("100%");
                        if (list != null && list.size() > 0) {
                            headerHeight = 0;
                            list.remove(0);
                            notifyItemRemoved(0);
                            notifyItemRangeChanged(0, list.size());
                            StrangerRecordFragment.hasSpamUploadHeader = false;
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.Upload_successfully), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("updateview_spam");
                        mContext.sendBroadcast(intent);
                        break;
                }
            }

            // Three items: positions 0 to 2 upload in turn, and position 3 completes the batch.
            if (spam_list_upload.size() == 3) {
                switch (position) {
                    case 0:
                        spamViewHolder.my_progress.setProgress(25);
                        spamViewHolder.tv_progress.setText("25%");
                        startUpload(mContext, spam_list_upload.get(0), 0);
                        break;
                    case 1:
                        spamViewHolder.my_progress.setProgress(50);
                        spamViewHolder.tv_progress.setText("50%");
                        startUpload(mContext, spam_list_upload.get(1), 1);
                        break;
                    case 2:
                        spamViewHolder.my_progress.setProgress(75);
                        spamViewHolder.tv_progress.setText("75%");
                        startUpload(mContext, spam_list_upload.get(2), 2);
                        break;
                    case 3:
                        spamViewHolder.my_progress.setProgress(100);
                        spamViewHolder.tv_progress.setText("100%");
                        if (list != null && list.size() > 0) {
                            headerHeight = 0;
                            list.remove(0);
                            notifyItemRemoved(0);
                            notifyItemRangeChanged(0, list.size());
                            StrangerRecordFragment.hasSpamUploadHeader = false;
                        }
                        Toast.makeText(mContext, mContext.getString(R.string.Upload_successfully), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setAction("updateview_spam");
                        mContext.sendBroadcast(intent);
                        break;
                }
            }
        }
    }


    /**
     * Holds the tip card's views. The frame's measured height feeds headerHeight during bind, and
     * the button removes the tip.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mRecordTipFl;
        private TextView mRecordTipDotTv;
        private TextView mRecordTipTv;
        private TextView mRecordTipEnabledDotTv;
        private TextView mRecordTipEnabledTv;
        private TextView mRecordTipBt;

        public TipViewHolder(View itemView) {
            super(itemView);
            mRecordTipFl = (FrameLayout) itemView.findViewById(R.id.record_tip_fl);
            mRecordTipDotTv = (TextView) itemView.findViewById(R.id.record_tip_dot_tv);
            mRecordTipTv = (TextView) itemView.findViewById(R.id.record_tip_tv);
            mRecordTipEnabledDotTv = (TextView) itemView.findViewById(R.id.record_tip_enabled_dot_tv);
            mRecordTipEnabledTv = (TextView) itemView.findViewById(R.id.record_tip_enabled_tv);
            mRecordTipBt = (TextView) itemView.findViewById(R.id.record_tip_bt);

            // The typeface is applied here, once per holder, rather than on every bind.
            mRecordTipDotTv.setTypeface(typeface);
            mRecordTipTv.setTypeface(typeface);
            mRecordTipEnabledDotTv.setTypeface(typeface);
            mRecordTipEnabledTv.setTypeface(typeface);
            mRecordTipBt.setTypeface(typeface);
        }
    }

    /**
     * Holds the spam card's views: the inner list, the upload-all button, and the progress area
     * that replaces it during a batch.
     */
    private class SpamViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout spam_upload_fl;
        private TextView tv_spamcall_tip;
        private LImageButton lib_close_spamcall;
        private RecyclerView lv_spamcalls;
        private TextView tv_upload_all;
        private FrameLayout fl_upload_all;
        private ProgressBar my_progress;
        private RelativeLayout rl_pro;
        private TextView tv_progress;

        public SpamViewHolder(View itemView) {
            super(itemView);
            spam_upload_fl = (FrameLayout) itemView.findViewById(R.id.spam_upload_fl);
            tv_spamcall_tip = (TextView) itemView.findViewById(R.id.tv_spamcall_tip);
            lib_close_spamcall = (LImageButton) itemView.findViewById(R.id.lib_close_spamcall);
            lv_spamcalls = (RecyclerView) itemView.findViewById(R.id.lv_spamcalls);
            tv_upload_all = (TextView) itemView.findViewById(R.id.tv_upload_all);
            fl_upload_all = (FrameLayout) itemView.findViewById(R.id.fl_upload_all);
            my_progress = (ProgressBar) itemView.findViewById(R.id.my_progress);
            rl_pro = (RelativeLayout) itemView.findViewById(R.id.rl_pro);
            tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);

            tv_spamcall_tip.setTypeface(typeface);
            tv_upload_all.setTypeface(typeface);
            tv_progress.setTypeface(typeface);
        }
    }

    /**
     * Holds one recording row's views. Bind sets visibility for every optional part, because
     * holders are reused across rows.
     */
    private class StrangerViewHolder extends RecyclerView.ViewHolder {

        private TextView mStrangItemNumber;
        private ImageView mStrangItemLogo;
        private TextView mStrangItemFilesize;
        private TextView mStrangItemFiletime;
        private TextView mStrangItemRemark;
        private TextView mStrangItemCalltime;
        private LinearLayout mStrangItemClick;
        private RelativeLayout mStrangDateTop;
        private TextView mStrangTvDate;
        private ImageButton mStrangIbFilter;
        private FrameLayout mStrangItemContentClick;

        private RelativeLayout mStrangItemRlSpam;
        private TextView mStrangItemTvSpam;
        private ImageView mStrangItemUpload;
        private ImageView mStrangeItemAvatar;
        private ImageView mStrangeItemRedGuide;
        private ImageView mStrangeItemUploadOk;


        public StrangerViewHolder(View itemView) {
            super(itemView);
            mStrangItemNumber = (TextView) itemView.findViewById(R.id.strang_item_number);
            mStrangItemLogo = (ImageView) itemView.findViewById(R.id.strang_item_logo);
            mStrangItemCalltime = (TextView) itemView.findViewById(R.id.strang_item_calltime);
            mStrangItemFiletime = (TextView) itemView.findViewById(R.id.strang_item_filetime);
            mStrangItemFilesize = (TextView) itemView.findViewById(R.id.strang_item_filesize);
            mStrangItemRemark = (TextView) itemView.findViewById(R.id.strang_item_remark);
            mStrangItemClick = (LinearLayout) itemView.findViewById(R.id.strang_item_click);
            mStrangDateTop = (RelativeLayout) itemView.findViewById(R.id.strang_date_top);
            mStrangTvDate = (TextView) itemView.findViewById(R.id.strang_tv_date);
            mStrangIbFilter = (ImageButton) itemView.findViewById(R.id.strang_ib_filter);
            mStrangItemContentClick = (FrameLayout) itemView.findViewById(R.id.strang_item_content_click);
            mStrangItemRlSpam = (RelativeLayout) itemView.findViewById(R.id.strang_item_rl_spam);
            mStrangItemTvSpam = (TextView) itemView.findViewById(R.id.strang_item_tv_spam);
            mStrangItemUpload = (ImageView) itemView.findViewById(R.id.strang_item_upload);
            mStrangeItemAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            mStrangeItemRedGuide = (ImageView) itemView.findViewById(R.id.iv_spam_guide);
            mStrangeItemUploadOk = (ImageView) itemView.findViewById(R.id.iv_upload_ok);

            mStrangItemNumber.setTypeface(typeface);
            mStrangItemCalltime.setTypeface(typeface);
            mStrangItemFiletime.setTypeface(typeface);
            mStrangItemFilesize.setTypeface(typeface);
            mStrangItemRemark.setTypeface(typeface);
            mStrangTvDate.setTypeface(typeface);


            mStrangItemTvSpam.setTypeface(typeface);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns filter taps off.
     */
    public void setFilterCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Callback for the filter button on the first recording row, given the tapped view.
     */
    public interface FilterCallback {
        void onFilterClick(View view);
    }

    /**
     * Copies the given recordings into the adapter's own list, so later changes to the caller's
     * list do not reach it. A null argument keeps the current contents. No notify is called here.
     */
    public void addSpamList(ArrayList<RecordCall> spam_list) {
        if (spam_list != null) {
            this.spam_list.clear();
            this.spam_list.addAll(spam_list);
        }
    }

    /**
     * Warns before uploading on mobile data; only the upload button starts the batch, while the
     * stop button just closes the dialog.
     */
    public void openTrafficTipDialog(final Context mContext) {
        Analytics.getInstance().logEvent("recorder_upload_traffic_show");
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.positiveActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.colorPrimary)).negativeActionTextColor(EZCallApplication.getInstance().getResources().getColor(R.color.btn_gray));
                dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(mContext, -25));

                TextView mDialogTrafficMassage = (TextView) dialog.findViewById(R.id.dialog_traffic_massage);
                com.rey.material.widget.TextView mDialogTrafficStop = (com.rey.material.widget.TextView) dialog.findViewById(R.id.dialog_traffic_stop);
                FrameLayout mDialogTrafficUpload = (FrameLayout) dialog.findViewById(R.id.dialog_traffic_upload);
                TextView mDialogTrafficUploadTv = (TextView) dialog.findViewById(R.id.dialog_traffic_upload_tv);
                TextView mDialogTrafficUploadFilesize = (TextView) dialog.findViewById(R.id.dialog_traffic_upload_filesize);


                Typeface typeface = FontUtil.getTypeface();
                mDialogTrafficMassage.setTypeface(typeface);
                mDialogTrafficStop.setTypeface(typeface);
                mDialogTrafficUploadTv.setTypeface(typeface);
                mDialogTrafficUploadFilesize.setTypeface(typeface);

                View.OnClickListener dowithSubmit = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only dialog_traffic_upload has a case, so the stop button falls through
                        // to the dismiss alone.
                        switch (v.getId()) {
                            case R.id.dialog_traffic_upload:
                                // Same start sequence as the confirmation dialog: hide upload-all,
                                // show progress, upload item 0.
                                spamViewHolder.fl_upload_all.setVisibility(View.GONE);
                                spamViewHolder.rl_pro.setVisibility(View.VISIBLE);
                                uploadSpamRecord(0);
                                Analytics.getInstance().logEvent("recorder_upload_traffic_click");
                                break;
                        }
                        dialog.dismiss();
                    }
                };
                mDialogTrafficUpload.setOnClickListener(dowithSubmit);
                // Both buttons share the listener, so either one dismisses the dialog.
                mDialogTrafficStop.setOnClickListener(dowithSubmit);

            }

        };

        builder.contentView(R.layout.dialog_traffic_tip)
                .build(mContext).show();

    }

    /**
     * Uploads one recording in two server steps on a background thread. On success it calls
     * uploadSpamRecord with the next position; on any failure it stops the batch.
     */
    public void startUpload(final Context mContext, final RecordCall call, final int position) {
        Analytics.getInstance().logEvent("recorder_upload_all_count");
        // With no network the user is told, no task is started and the batch stops: the card
        // offers "upload all" again.
        if (!AppUtils.isOnline(mContext)) {
            Toast.makeText(mContext, mContext.getString(R.string.search_desc), Toast.LENGTH_SHORT).show();
            MobclickAgent.onEvent(mContext, "recorder_upload_failure_no_network");
            stopSpamUpload();
        } else {
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    // result stays null unless both server steps succeed, and a null result makes
                    // onPostExecute report failure.
                    String result = null;
                    String country_code = CountryUtil.getCurrentCountry(EZCallApplication.getInstance()).getCountry_code();
                    // Without a country code, neither request is sent and the upload counts as
                    // failed.
                    if (country_code != null && !"".equals(country_code)) {
                        MobclickAgent.onEvent(mContext, "recorder_upload_check_request");
                        // The file's MD5 and the device UID go into both the check request and the
                        // upload, so the two requests refer to the same file.
                        String md5 = UploadRecorder.fileToMD5(call.getFilepath());
                        String uid = Utils.getUID(EZCallApplication.getInstance());
                        // First step: a check request, whose JSON answer must have status 1 before
                        // the file is sent.
                        String s_json = UploadRecorder.RequestTestApi(UploadRecorder.RecordTestUrl, md5, call.getNumber(), country_code, uid);

                        try {
                            if (LogUtil.enabled) {
                                LogUtil.log("upload", "requesttest: " + s_json);
                            }
                            // A null response, malformed JSON or a missing key all end here or in
                            // the catch, and leave result null.
                            if (s_json != null) {
                                JSONObject data_json = new JSONObject(s_json);
                                if (data_json.getInt("status") == 1) {
                                    // The server's now_time is passed on unchanged to the upload
                                    // request.
                                    int time = data_json.getInt("now_time");
                                    MobclickAgent.onEvent(mContext, "recorder_upload_check_request_success");
                                    // The MIME type is guessed from the file name's extension and
                                    // may be null for an unknown one.
                                    String mime_type = URLConnection.getFileNameMap().getContentTypeFor(call.getFilepath());
                                    // The duration is formatted as minutes and seconds in UTC, so
                                    // the device's time zone does not shift it. Example: a
                                    // timespan of 95000 ms gives "01:35". mm wraps at each hour,
                                    // so 3725000 ms gives "02:05".
                                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date curDate = new Date(call.getTimespan());
                                    String formattime = formatter.format(curDate);
                                    // Second step: the file upload, which carries the check's time
                                    // value, the formatted duration and a key from YH_JNITest.
                                    String s_json2 = UploadRecorder.UploadFileByByte(UploadRecorder.UploadFileUrl, call.getNumber(), mime_type, call.getFilepath(), formattime, YH_JNITest.getRecordingKey(EZCallApplication.getInstance()), time + "", uid, md5, country_code);
                                    if (LogUtil.enabled) {
                                        LogUtil.log("upload", "requestUpload: " + s_json2);
                                    }

                                    if (s_json2 != null) {
                                        JSONObject data_json2 = new JSONObject(s_json2);
                                        // Only an upload answer with status 1 marks the file
                                        // uploaded in the database and on the in-memory
                                        // RecordCall, so the row shows the done mark on its next
                                        // bind.
                                        if (data_json2.getInt("status") == 1) {
                                            RecordCallDb.get().updateUploadedData(call.getFilepath());
                                            call.setIsupload(1);
                                            result = "success";
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is only printed. The task then returns null, which
                            // stops the batch with the failure toast.
                            e.printStackTrace();
                        }
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if ("success".equals(s)) {
                        // Only a "success" result moves on. Position n starts uploadSpamRecord(n +
                        // 1), so the next item is uploaded, or the batch completes once n + 1
                        // equals the batch size. A failed upload stops the batch.
                        switch (position) {
                            case 0:
                                uploadSpamRecord(1);
                                break;
                            case 1:
                                uploadSpamRecord(2);
                                break;
                            case 2:
                                uploadSpamRecord(3);
                                break;
                        }
                        MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_upload_success");
                    } else {
                        // Failure shows a toast and resets the card, so the user can try the whole
                        // batch again.
                        Toast.makeText(mContext, mContext.getString(R.string.Upload_failed), Toast.LENGTH_SHORT).show();
                        stopSpamUpload();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Ends a batch that cannot go on: the card shows "upload all" again instead of the progress. */
    private void stopSpamUpload() {
        // Clearing the pending list also makes any later uploadSpamRecord call do nothing. The
        // card then returns to showing the upload-all button with progress at zero.
        spam_list_upload.clear();
        spamViewHolder.fl_upload_all.setVisibility(View.VISIBLE);
        spamViewHolder.my_progress.setProgress(0);
        spamViewHolder.tv_progress.setText("");
        spamViewHolder.rl_pro.setVisibility(View.GONE);
    }

    /**
     * Returns the last height set by a header bind, or 0 after a header row was removed or before
     * any header was bound.
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * Asks whether to stop a running batch; the ignore option resets the card, and the other
     * option only closes the dialog and lets the batch continue.
     */
    private void showCancelUpload() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(mContext, -25));

                Typeface tf = FontUtil.getTypeface();
                TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
                TextView tv_ingore = (TextView) dialog.findViewById(R.id.tv_ingore);
                TextView tv_enable = (TextView) dialog.findViewById(R.id.tv_enable);
                FrameLayout fl_ingore = (FrameLayout) dialog.findViewById(R.id.fl_ingore);
                FrameLayout fl_enable = (FrameLayout) dialog.findViewById(R.id.fl_enable);

                tv_title.setTypeface(tf);
                tv_ingore.setTypeface(tf);
                tv_enable.setTypeface(tf);

                fl_ingore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the pending list is what stops the batch: a task still running
                        // will finish, and its call to uploadSpamRecord then finds an empty list
                        // and goes no further.
                        spam_list_upload.clear();
                        spamViewHolder.fl_upload_all.setVisibility(View.VISIBLE);
                        spamViewHolder.tv_progress.setText("");
                        spamViewHolder.my_progress.setProgress(0);
                        spamViewHolder.rl_pro.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });

                // Dismisses only, so the running batch goes on and the progress area stays
                // visible.
                fl_enable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };
        builder.contentView(R.layout.dialog_cancel)
                .build(mContext).show();
    }
}
