/*
 * Shows recorded calls from RecordCallDb in a RecyclerView through StrangerRecordAdapter,
 * switching between a recording-off panel, an empty panel and the list. loadData runs on a
 * single-thread executor: it formats the display fields of each record, picks up to three
 * spam-upload candidates, may insert a marker record at index 0 and then posts the result to the
 * UI thread. A scroll listener shows a sticky date bar once the list scrolls past the header,
 * labelled with the date of the first visible row. A popup filter switches between the full load
 * and call-type loads. A broadcast receiver reloads on three actions, and the flags
 * isShowSpamUpload and isShowOneKeyUpload shape the next load. onAttach must run before
 * onCreateView, because the setup code and the load threads use recorderActivity.
 */
package com.jalnotia.callerid.callrecorder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.callrecorder.adapter.StrangerRecordAdapter;
import com.jalnotia.callerid.callrecorder.db.RecordCallDb;
import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.callrecorder.ui.RecorderActivity;
import com.jalnotia.callerid.callrecorder.uploadrecord.UploadRecorder;
import com.jalnotia.callerid.callrecorder.util.AppPreferences;
import com.jalnotia.callerid.callrecorder.util.DateUtils;
import com.jalnotia.callerid.callrecorder.util.RecorderUtils;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.DisplayUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.jalnotia.callerid.util.FontUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.ImageButton;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements View.OnClickListener so that one onClick serves the filter button in the sticky bar
 * and the filter rows of the popup; the adapter's own filter control reaches the popup through
 * FilterCallback instead.
 */
public class StrangerRecordFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once and kept across view recreations: onCreateView returns this same instance when
     * it is non-null, and onDestroyView detaches it from its parent so it can be attached to a new
     * container.
     */
    private View view;
    /**
     * Set in onAttach by casting the host context. The loading threads use it to post UI work, and
     * the open-recording button uses it for loadData and showGuide.
     */
    private RecorderActivity recorderActivity;
    private LinearLayoutManager linearLayoutManager;

    //没有开启录音
    private LinearLayout mRecordOpen;
    private TextView mRecordOpenTv;
    private Button mRecordOpenBt;

    //暂无录音记录
    private LinearLayout mRecordNull;
    private TextView mRecordTv;

    //录音布局
    private RecyclerView mRecordRv;

    //吸附布局
    private LinearLayout mAdsorbView;
    private TextView mTvFilter;
    /**
     * Filter button in the sticky bar; its click goes to this fragment's onClick, which opens
     * mWindow above it.
     */
    private ImageButton mIbFilter;
    /**
     * Stays null if initPopuWindow throws, and both places that show the popup skip it in that
     * case.
     */
    private PopupWindow mWindow;

    private StrangerRecordAdapter adapter;

    /**
     * Cleared by the "updateview_spam" broadcast. Once it is false, loadData leaves out the spam
     * card and empties list_spam; nothing here sets it back to true.
     */
    public boolean isShowSpamUpload = true;
    /**
     * Filled on the loader thread and read on the UI thread by the upload dialog check and on the
     * loader thread by isSpamNumber.
     */
    private ArrayList<RecordCall> list_spam = new ArrayList<>();
    /** Runs the loads one after another, so two loads never fill list_spam at the same time. */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();

    /**
     * Static and only ever set to true here, from the tip preference in onCreateView. While it is
     * true, the scroll listener uses header mode whatever hasSpamUploadHeader holds.
     */
    public static boolean hasTipHeader = false;
    /**
     * Rewritten on each load that returns data: true when the spam card is inserted, false
     * otherwise. The scroll listener reads it only when hasTipHeader is false.
     */
    public static boolean hasSpamUploadHeader = false;

    private int headerHeight;//头部的高度，当数据已经被吸附的时候吸附的view
    /**
     * Created and registered once with the first view, and kept so that onDestroy unregisters the
     * same instance.
     */
    private UpdateViewReceiver receiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a RecorderActivity, so this fragment can
        // only be attached to that activity.
        recorderActivity = (RecorderActivity) context;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because of this guard, view lookup, receiver registration, adapter and popup creation
        // run only on the first call; later calls after onDestroyView return the cached tree with
        // its state intact.
        if (view == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            view = inflater.inflate(R.layout.fragment_record, container, false);
            Typeface regular = FontUtil.getTypeface();
            //没有开启录音
            mRecordOpen = (LinearLayout) view.findViewById(R.id.record_open);
            mRecordOpenTv = (TextView) view.findViewById(R.id.record_open_tv);
            mRecordOpenBt = (Button) view.findViewById(R.id.record_open_bt);
            //没有记录
            mRecordNull = (LinearLayout) view.findViewById(R.id.record_null);
            mRecordTv = (TextView) view.findViewById(R.id.record_tv);
            //有数据的布局
            mRecordRv = (RecyclerView) view.findViewById(R.id.record_rv);
            mAdsorbView = (LinearLayout) view.findViewById(R.id.adsorb_view);
            mTvFilter = (TextView) view.findViewById(R.id.tv_filter);
            mIbFilter = (ImageButton) view.findViewById(R.id.ib_filter);
            //设置字体
            mRecordOpenTv.setTypeface(regular);
            mRecordTv.setTypeface(regular);
            mTvFilter.setTypeface(regular);
            //添加事件
            mIbFilter.setOnClickListener(this);
            //广播接收器
            receiver = new UpdateViewReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("updateview");
            filter.addAction("updateview_spam");
            filter.addAction("updateview_single_upload_uccess");
            // Registered on the host activity with the three action strings that
            // UpdateViewReceiver tests one by one.
            getActivity().registerReceiver(receiver, filter);

            //检测是否显示录音提示
            if (!AppPreferences.getIsOpenRecordTip()) {
                hasTipHeader = true;
            }
            //获取adapter
            adapter = new StrangerRecordAdapter(recorderActivity, new ArrayList<RecordCall>());
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mRecordRv.setLayoutManager(linearLayoutManager);
            mRecordRv.setItemAnimator(new DefaultItemAnimator());
            mRecordRv.setAdapter(adapter);
            //初始化popuwindow
            initPopuWindow();
            //判断当前的当前的高度
            mRecordRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                //如果是悬浮是true 否则是false
                boolean top_head_isshow = false;
                // Running sum of dy since the listener was attached, clamped at zero from below;
                // in header mode it stands in for the list's scroll offset. For example, scrolling
                // 300 px down and then 500 px up gives 300, then -200, which is clamped to 0.
                int count_dy = 0;
                // Position whose date the bar last showed; the label is rewritten only when the
                // first visible position differs from it.
                int ItemPosition = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    //判断是否有头部
                    if (hasTipHeader) {
                        // Read again on every event, so a header whose height changes is picked up
                        // at once. With a 240 px header, a count_dy of 250 shows the bar, 240
                        // leaves it as it is and 200 hides it.
                        headerHeight = adapter.getHeaderHeight();
                        count_dy += dy;
                        if (count_dy < 0) {
                            count_dy = 0;
                        }
                        // The show test is strictly greater and the hide test strictly less, so an
                        // offset exactly equal to the header height leaves the bar as it is.
                        // The bar is shown while it is hidden; past the header the label follows
                        // the first visible row on every scroll event.
                        if (count_dy > headerHeight) {
                            top_head_isshow = true;
                            //如果mAdsorbView异常显示
                            if (mAdsorbView.getVisibility() == View.GONE) {
                                mAdsorbView.setVisibility(View.VISIBLE);
                                //获取当前显示的第一个位置
                                int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                ItemPosition = pposition;
                                //判断一下数值有没有出现越界
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                // findFirstVisibleItemPosition returns RecyclerView.NO_POSITION,
                                // which is -1, when no row is visible; the lower-bound test keeps
                                // that value from reaching list.get.
                                if (pposition < list.size() && pposition >= 0) {
                                    if (list.size() > 1) {
                                        // In this mode loadData puts a marker record at index 0
                                        // (the tip card or the spam card), so the first label
                                        // comes from index 1. The size check keeps that read in
                                        // bounds when only the marker is present.
                                        if (DateUtils.IsToday(list.get(1).getStarttime())) {
                                            //今天
                                            mTvFilter.setText(getString(R.string.today));
                                        } else {
                                            //其他
                                            mTvFilter.setText(list.get(1).getRecordtime());
                                        }
                                    }
                                }
                            }
                            //重新获取位置信息
                            int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            //判断是否黏性滑动
                            if (ItemPosition != pposition) {
                                // Runs whenever the first visible row changes, for example from 4
                                // to 5, so the label follows the row at the top while the bar
                                // stays shown.
                                ItemPosition = pposition;
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                if (pposition < list.size() && pposition >= 0) {
                                    // The label is the today string when DateUtils.IsToday accepts
                                    // the start time, otherwise the recordtime string that
                                    // loadData built with DateUtil.formatCallLogDate. Rows that
                                    // skipped that formatting would give no label here.
                                    if (DateUtils.IsToday(list.get(pposition).getStarttime())) {
                                        //今天
                                        mTvFilter.setText(getString(R.string.today));
                                    } else {
                                        //其他
                                        mTvFilter.setText(list.get(pposition).getRecordtime());
                                    }
                                }
                            }
                        } else if (count_dy < headerHeight) {
                            // Only a bar that this listener itself showed is hidden. A bar made
                            // visible elsewhere, such as by the empty case of
                            // loadDataFromCalltype, stays up in header mode until the listener
                            // shows and then hides it.
                            if (top_head_isshow == true) {
                                mAdsorbView.setVisibility(View.GONE);
                                top_head_isshow = false;
                            }
                        }
                    } else if (hasSpamUploadHeader) {
                        // Same steps as the tip branch. It runs only while hasTipHeader is false,
                        // so when both flags are set, the tip branch handles scrolling.
                        headerHeight = adapter.getHeaderHeight();
                        count_dy += dy;
                        if (count_dy < 0) {
                            count_dy = 0;
                        }
                        if (count_dy > headerHeight) {
                            top_head_isshow = true;
                            //如果mAdsorbView异常显示
                            if (mAdsorbView.getVisibility() == View.GONE) {
                                mAdsorbView.setVisibility(View.VISIBLE);
                                //获取当前显示的第一个位置
                                int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                ItemPosition = pposition;
                                //判断一下数值有没有出现越界
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                if (pposition < list.size() && pposition >= 0) {
                                    if (list.size() > 1) {
                                        if (DateUtils.IsToday(list.get(1).getStarttime())) {
                                            //今天
                                            mTvFilter.setText(getString(R.string.today));
                                        } else {
                                            //其他
                                            mTvFilter.setText(list.get(1).getRecordtime());
                                        }
                                    }
                                }
                            }
                            //重新获取位置信息
                            int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            //判断是否黏性滑动
                            if (ItemPosition != pposition) {
                                ItemPosition = pposition;
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                if (pposition < list.size() && pposition >= 0) {
                                    if (DateUtils.IsToday(list.get(pposition).getStarttime())) {
                                        //今天
                                        mTvFilter.setText(getString(R.string.today));
                                    } else {
                                        //其他
                                        mTvFilter.setText(list.get(pposition).getRecordtime());
                                    }
                                }
                            }
                        } else if (count_dy < headerHeight) {
                            if (top_head_isshow == true) {
                                mAdsorbView.setVisibility(View.GONE);
                                top_head_isshow = false;
                            }
                        }
                    } else {
                        //判断当前的recyclerview还能不能向上滑动，false表示已经滑动到顶部
                        if (!recyclerView.canScrollVertically(-1)) {
                            // Without a header the rule is positional rather than offset-based: at
                            // the very top the bar is hidden, and any scroll away from the top
                            // shows it with the first visible row's date.
                            mAdsorbView.setVisibility(View.GONE);
                        } else {
                            //检测mAdsorbView是否显示
                            if (mAdsorbView.getVisibility() == View.GONE) {
                                mAdsorbView.setVisibility(View.VISIBLE);
                                //获取当前显示的第一个位置
                                int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                ItemPosition = pposition;
                                //判断一下数值有没有出现越界
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                if (pposition < list.size() && pposition >= 0) {
                                    if (DateUtils.IsToday(list.get(pposition).getStarttime())) {
                                        //今天
                                        mTvFilter.setText(getString(R.string.today));
                                    } else {
                                        //其他
                                        mTvFilter.setText(list.get(pposition).getRecordtime());
                                    }
                                }
                            }
                            //重新获取位置信息
                            int pposition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            //判断是否黏性滑动
                            if (ItemPosition != pposition) {
                                ItemPosition = pposition;
                                ArrayList<RecordCall> list = adapter.getAdapterData();
                                if (pposition < list.size() && pposition >= 0) {
                                    if (DateUtils.IsToday(list.get(pposition).getStarttime())) {
                                        //今天
                                        mTvFilter.setText(getString(R.string.today));
                                    } else {
                                        //其他
                                        mTvFilter.setText(list.get(pposition).getRecordtime());
                                    }
                                }
                            }
                        }
                    }
                }
            });

            //filter事件监听
            adapter.setFilterCallback(new StrangerRecordAdapter.FilterCallback() {
                @Override
                public void onFilterClick(View v) {
                    // Same positioning as the ib_filter case in onClick. Here the anchor is the
                    // view the adapter passes in.
                    if (mWindow != null) {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        // showAtLocation with Gravity.NO_GRAVITY takes absolute screen
                        // coordinates, so x lines up with the anchor's left edge and y is measured
                        // from the anchor's top edge.
                        mWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mWindow.getHeight());
                    }
                }
            });
            //打开录音按钮
            mRecordOpenBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the guide preference already set, recording is switched on at once.
                    // Otherwise the guide dialog opens, and the recorder flag is not set here;
                    // when the dialog is dismissed, the activity's showGuide runs.
                    if (AppPreferences.getIsOpenRecorderGuide()) {
                        AppPreferences.setIsOpenRecorder(true);
                    } else {
                        Dialog guideDialog = RecorderUtils.openGuideDialog(recorderActivity);
                        if (guideDialog != null) {
                            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    recorderActivity.showGuide();
                                }
                            });
                        }
                    }
                    // Called in both branches right away, not after the guide dialog closes.
                    recorderActivity.loadData();
                    MobclickAgent.onEvent(EZCallApplication.getInstance(), "recorder_stranger_permission_open_click");
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, and adding a view that still has one throws
        // IllegalStateException. Removing it here lets the cached tree be returned again by the
        // next onCreateView.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered once, with the first view, so it is unregistered once.
        getActivity().unregisterReceiver(receiver);
        // Runs after the receiver is unregistered, so broadcasts can no longer queue loads. A task
        // already queued still runs to the end, but execute on a shut-down executor throws
        // RejectedExecutionException.
        loader.shutdown();
    }

    /**
     * 视图恢复状态的时候加载数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the full list, which drops any call-type filter chosen from the
        // popup.
        loadData();
    }

    /**
     * 根据来电状态加载数据
     */
    private void loadDataFromCalltype(final int phonestatus) {
        // Uses a new thread on each call rather than the loader executor, so it is not ordered
        // with loadData; whichever task posts to the UI thread last decides what the list shows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // phonestatus comes from onClick: 110 from the incoming row and 111 from the
                // outgoing row. No marker record is inserted here, and list_spam is left
                // untouched.
                ArrayList<RecordCall> list = (ArrayList<RecordCall>) RecordCallDb.get().selectRecordingStatus(phonestatus);
                if (list != null && list.size() > 0) {
                    Date date;
                    for (RecordCall c : list) {
                        date = new Date(c.getStarttime());
                        // recordtime later feeds the sticky bar label, and recordtimems is the
                        // short time in the device's default locale.
                        c.setRecordtime(DateUtil.formatCallLogDate(date));
                        c.setRecordtimems(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(date));
                        // Minutes are not folded into hours: 125000 ms reads 02:05 and 3725000 ms
                        // reads 62:05.
                        c.setTimespanstring(String.format(Locale.ENGLISH, "%02d:%02d",
                                c.getTimespan() / 60000, c.getTimespan() / 1000 % 60));
                    }
                    //刷新UI
                    recorderActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread because the adapter and the views may only be
                            // touched there; notifyDataSetChanged redraws every row.
                            adapter.addDataList(list, true);
                            adapter.notifyDataSetChanged();
                            mRecordOpen.setVisibility(View.GONE);
                            mRecordNull.setVisibility(View.GONE);
                            mRecordRv.setVisibility(View.VISIBLE);
                            // Hidden after each new list so that the scroll listener shows it
                            // again with a label taken from the new data.
                            mAdsorbView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    recorderActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecordOpen.setVisibility(View.GONE);
                            mRecordNull.setVisibility(View.VISIBLE);
                            mRecordRv.setVisibility(View.GONE);
                            // Unlike the empty case in loadData, the sticky bar stays shown over
                            // the empty view when a call-type filter finds nothing.
                            mAdsorbView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 加载录音数据
     */
    public void loadData() {
        // Queued on the single loader thread, so calls from onResume, the "all" filter row and
        // each broadcast run one after another in arrival order.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Reads from RecordCallDb with the argument 100. A null result and an empty one
                // both take the empty-state branch.
                ArrayList<RecordCall> list = (ArrayList<RecordCall>) RecordCallDb.get().selectRecording(100);
                if (list != null && list.size() > 0) {
                    Date date;
                    // Cleared only when records exist. On an empty result, list_spam keeps the
                    // candidates of the previous load.
                    list_spam.clear();
                    for (RecordCall c : list) {
                        date = new Date(c.getStarttime());
                        c.setRecordtime(DateUtil.formatCallLogDate(date));
                        // Same formatting as in loadDataFromCalltype; recordtimems is built from a
                        // second Date with the same start time.
                        c.setRecordtimems(SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT).format(new Date(c.getStarttime())));
                        c.setTimespanstring(String.format(Locale.ENGLISH, "%02d:%02d",
                                c.getTimespan() / 60000, c.getTimespan() / 1000 % 60));
                        // list_spam is filled anew on each load. The size test before each add
                        // keeps it at three entries or fewer, one a number (a number is taken
                        // once, as the upload check refuses it a second time). Only
                        // records with harass status 121 whose isCanUpload result is "1000004" are
                        // taken.
                        if (list_spam != null && list_spam.size() < 3) {
                            if (c.getHarassstatus() == 121) {
                                if ("1000004".equals(UploadRecorder.isCanUpload(c)) && !isSpamNumber(c.getNumber())) {
                                    list_spam.add(c);
                                }
                            }
                        }
                    }

                    if (LogUtil.enabled)
                        LogUtil.log("recorder", "list_spam:" + list_spam.size());

                    //根据条件加载uploaddialog
                    if (!AppPreferences.getShowSpam() || !isShowSpamUpload || list_spam == null || list_spam.size() <= 0) {
                        list_spam.clear();
                        hasSpamUploadHeader = false;
                        // The tip card is a fallback for the no-spam case, so at most one marker
                        // record sits at index 0.
                        if (!AppPreferences.getIsOpenRecordTip()) {
                            RecordCall recordCall = new RecordCall();
                            recordCall.setNumber("tip");//设置特定的标志位，显示tip卡片
                            list.add(0, recordCall);
                        }
                    } else {
                        RecordCall recordCall = new RecordCall();
                        recordCall.setNumber("spam_list");
                        list.add(0, recordCall);
                        // This switches the scroll listener to header mode for the spam card,
                        // because hasTipHeader is set only from the tip preference.
                        hasSpamUploadHeader = true;
                        // Hands the candidates to the adapter on the loader thread, before the UI
                        // post that fills its rows.
                        adapter.addSpamList(list_spam);
                        MobclickAgent.onEvent(getContext(), "record_one_key_upload_show");
                    }

                    //刷新UI
                    recorderActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list passed here includes the marker record at index 0 when one
                            // was inserted.
                            adapter.addDataList(list, true);
                            adapter.notifyDataSetChanged();
                            mRecordOpen.setVisibility(View.GONE);
                            mRecordNull.setVisibility(View.GONE);
                            mRecordRv.setVisibility(View.VISIBLE);

                            // The upload dialog opens only on the load that follows a
                            // single-upload success broadcast, and only while spam candidates
                            // remain.
                            if (isShowOneKeyUpload && list_spam != null && list_spam.size() > 0) {
                                MobclickAgent.onEvent(getContext(), "upload_more_dialog");
                                showOneKeyUploadDialog(getContext(), list_spam.size());//3以内显示几个显示几个
                            }
                            // Cleared after every load that finds records, whether or not the
                            // dialog opened. A load that finds nothing leaves the flag set for the
                            // next load.
                            isShowOneKeyUpload = false;
                        }
                    });
                } else {
                    recorderActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no records, the recording-off panel shows when the recorder
                            // preference is off, and the empty panel shows otherwise; the sticky
                            // bar's visibility is not changed here.
                            if (!AppPreferences.getIsOpenRecorder()) {
                                mRecordOpen.setVisibility(View.VISIBLE);
                                mRecordNull.setVisibility(View.GONE);
                                mRecordRv.setVisibility(View.GONE);
                            } else {
                                mRecordOpen.setVisibility(View.GONE);
                                mRecordNull.setVisibility(View.VISIBLE);
                                mRecordRv.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Linear scan over list_spam, which holds at most three entries, comparing with equals on each
     * taken record's number. It is called only from the loader thread while list_spam is being
     * filled.
     */
    private boolean isSpamNumber(String number) {
        for (RecordCall taken : list_spam) {
            if (taken.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set only by the single-upload success broadcast and cleared by the load that follows it. It
     * gates the one-key upload dialog in loadData.
     */
    public boolean isShowOneKeyUpload = false;

    /**
     * Builds and shows the one-key upload dialog from view_dialog_oneupload; num is the number of
     * candidates shown in red.
     */
    private void showOneKeyUploadDialog(final Context context, final int num) {
        new SimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // DisplayUtil.dip2px turns -25 dp into pixels for a negative bottom margin around
                // the dialog content.
                dialog.contentMargin(0, 0, 0, DisplayUtil.dip2px(context, -25));
                //初始化控件
                Typeface regular = FontUtil.getTypeface();
                TextView mTipTv = (TextView) dialog.findViewById(R.id.tv_tip);
                TextView mContentTv = (TextView) dialog.findViewById(R.id.tv_content);
                TextView mTvUpload = (TextView) dialog.findViewById(R.id.tv_upload);
                LImageButton mLbClose = (LImageButton) dialog.findViewById(R.id.lb_ad_close);
                FrameLayout mFlUpload = (FrameLayout) dialog.findViewById(R.id.fl_upload);
                //设置文本和字体
                String spam_num = "<font color='#FF0000'> " + num + " </font>";
                mContentTv.setText(Html.fromHtml(context.getResources().getString(R.string.found) + spam_num + context.getResources().getString(R.string.found_content)));
                mTipTv.setTypeface(regular);
                mContentTv.setTypeface(regular);
                mTvUpload.setTypeface(regular);
                //设置点击事件
                mFlUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "upload_more_dialog_upload");
                        // The upload goes through the adapter, which holds the candidates from
                        // addSpamList; this dialog only logs the event and closes.
                        adapter.uploadTipsDialog(getContext());
                        dialog.dismiss();
                    }
                });

                mLbClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(), "upload_more_dialog_close");
                        dialog.dismiss();
                    }
                });
            }
        }.contentView(R.layout.view_dialog_oneupload)
                .build(context)
                .show();
    }

    /**
     * Builds the filter popup once, using the application context for inflation. Only the all,
     * incoming and outgoing rows get listeners, and the missed and delete rows are hidden. Any
     * exception is printed and leaves mWindow null.
     */
    private void initPopuWindow() {
        try {
            View window = LayoutInflater.from(EZCallApplication.getInstance()).inflate(R.layout.popuwindow_filter, null);
            TextView mTvAll = (TextView) window.findViewById(R.id.tv_filter_all);
            TextView mTvIncoming = (TextView) window.findViewById(R.id.tv_filter_incoming);
            TextView mTvOutGoing = (TextView) window.findViewById(R.id.tv_filter_outgoing);
            TextView mTvMissed = (TextView) window.findViewById(R.id.tv_filter_missed);
            TextView mTvDelete = (TextView) window.findViewById(R.id.tv_filter_delete);

            FrameLayout mFlAll = (FrameLayout) window.findViewById(R.id.fl_filter_all);
            FrameLayout mFlIncoming = (FrameLayout) window.findViewById(R.id.fl_filter_incoming);
            FrameLayout mFlOutGoing = (FrameLayout) window.findViewById(R.id.fl_filter_outgoing);
            FrameLayout mFlMissed = (FrameLayout) window.findViewById(R.id.fl_filter_missed);
            FrameLayout mFlDelete = (FrameLayout) window.findViewById(R.id.fl_filter_delete);

            Typeface regular = FontUtil.getTypeface();
            mTvAll.setTypeface(regular);
            mTvIncoming.setTypeface(regular);
            mTvOutGoing.setTypeface(regular);
            mTvMissed.setTypeface(regular);
            mTvDelete.setTypeface(regular);

            mFlAll.setOnClickListener(this);
            mFlIncoming.setOnClickListener(this);
            mFlOutGoing.setOnClickListener(this);
            mFlMissed.setVisibility(View.GONE);
            mFlDelete.setVisibility(View.GONE);

            mWindow = new PopupWindow(window);
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Being focusable lets the popup take key events, so back closes it instead of
            // reaching the activity.
            mWindow.setFocusable(true);
            mWindow.setAnimationStyle(R.style.pop_style);

            // A fully transparent drawable keeps the layout's own look while giving the window a
            // background, which PopupWindow uses to close on a touch outside it.
            mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Four ids are handled; any other view id falls through the switch without effect.
        switch (v.getId()) {
            case R.id.ib_filter://设置popuwindow的显示
                if (mWindow != null) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    mWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] - mWindow.getHeight());
                }
                break;
            case R.id.fl_filter_all:
                // The all row goes through the queued loadData with its spam and tip logic. The
                // incoming and outgoing rows go through loadDataFromCalltype with 110 and 111.
                loadData();
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                break;
            case R.id.fl_filter_incoming:
                loadDataFromCalltype(110);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                break;
            case R.id.fl_filter_outgoing:
                loadDataFromCalltype(111);
                if (mWindow != null) {
                    mWindow.dismiss();
                }
                break;
        }
    }

    /**
     * 接收广播做刷新使用
     */
    public class UpdateViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The actions are tested separately rather than with else-if, but an intent carries
            // one action, so at most one branch runs. Each notifyDataSetChanged runs before the
            // queued load finishes, so it redraws the current data.
            if ("updateview".equals(intent.getAction())) { //刷新数据
                loadData();
                adapter.notifyDataSetChanged();
            }
            if ("updateview_spam".equals(intent.getAction())) { //不再显示spam上传，刷新数据
                // Set before the load is queued, so that load already leaves out the spam card.
                isShowSpamUpload = false;
                loadData();
                adapter.notifyDataSetChanged();
            }
            if ("updateview_single_upload_uccess".equals(intent.getAction())) { //单个上传成功，刷新数据
                // Sets the dialog gate before queuing the load whose UI post reads it and then
                // clears it.
                isShowOneKeyUpload = true;
                loadData();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
