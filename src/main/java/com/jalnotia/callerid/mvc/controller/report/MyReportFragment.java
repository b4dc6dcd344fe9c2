/*
 * Shows counts named scam, spam and telemarketing in a list header above a list of blocked calls,
 * or a no-block layout when there is nothing to show. onViewCreated builds the list and header,
 * zeroes the counts and calls loadReportCounts. Its callback stores the calls and counts, updates
 * the header rows, then calls refreshBlockedList. That method passes the fetched calls to
 * ReportLoader.loadBlockedCalls and feeds the result to the adapter. While the view exists, a
 * ResetReceiver registered for the "reprot_number" broadcast zeroes the counts and starts the same
 * chain again.
 */
package com.jalnotia.callerid.mvc.controller.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.BlockedCallAdapter;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.contact.ContactActivity;
import com.jalnotia.callerid.contact.UnknownContactActivity;
import com.jalnotia.callerid.mvc.model.report.BlockedCallsCallback;
import com.jalnotia.callerid.mvc.model.report.ReportCountCallback;
import com.jalnotia.callerid.mvc.model.report.ReportLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyReportFragment extends Fragment {


    private ResetReceiver resetReceiver;

    /**
     * Zeroes the counts before reloading because the current counts are passed into
     * queryReportCounts.
     */
    private class ResetReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            scamCount  = 0;
            spamCount = 0;
            telemarketingCount= 0;
            loadReportCounts();
        }
    }

    private ListView listView;
    private BlockedCallAdapter adapter;
    /**
     * fetchedCalls is replaced on every count load and is the input to loadBlockedCalls.
     * blockedCalls is created per view in setupListView and is shared with the adapter and the
     * click listener. After that it is only cleared and refilled in place.
     */
    private ArrayList<CallLogBean> fetchedCalls, blockedCalls;
    private RelativeLayout noBlockLayout, topLayout;
    private LinearLayout scamLayout,spamLayout,telemarketingLayout;
    private TextView scamCountText,spamCountText,telemarketingCountText;

    /**
     * Last values delivered by the loader. onViewCreated and ResetReceiver zero them before each
     * fresh load.
     */
    private int scamCount,spamCount,telemarketingCount;

    public List items = new ArrayList();
    /**
     * Called only from the loadReportCounts callback, after fetchedCalls is filled. A non-empty
     * result replaces blockedCalls in place. A null or empty result hides the header's top area
     * and shows the no-block layout, leaving the list rows as they were.
     */
    private void refreshBlockedList() {
        ReportLoader.loadBlockedCalls(fetchedCalls, new BlockedCallsCallback() {
            @Override
            public void onBlockedCallsLoaded(ArrayList<CallLogBean> calls) {
                if (calls != null && calls.size() > 0) {
                    blockedCalls.clear();
                    blockedCalls.addAll(calls);
                    if (blockedCalls != null && adapter != null && blockedCalls.size() > 0) {
                        adapter.setCalls(blockedCalls);
                    }
                }else{
                    noBlockLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    public static MyReportFragment newInstance() {
        return new MyReportFragment();
    }

    private void setupListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.lv_blocked);
        noBlockLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_block);
        // Created before the adapter so that the adapter and this fragment refer to the same
        // instance.
        blockedCalls = new ArrayList<CallLogBean>();

        // Added before setAdapter, which older ListView versions require. It also sets topLayout
        // and the count views that loadReportCounts reads.
        addListHeader();

        adapter = new BlockedCallAdapter(EZCallApplication.getInstance(), blockedCalls, listView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The guard ignores clicks while no blocked calls are loaded.
                if(blockedCalls != null && blockedCalls.size() != 0) {
                    // item positions include the list header
                    CallLogBean c = blockedCalls.get(position - listView.getHeaderViewsCount());
                    // Saved contacts open ContactActivity and other numbers open
                    // UnknownContactActivity. Both receive the bean under "contact_tony".
                    if (c.isContact()) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("contact_tony", c);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), ContactActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("contact_tony", c);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), UnknownContactActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    }
                }
            }
        });

        TextView tvnoBlock = (TextView) rootView.findViewById(R.id.tv_no_block);
        tvnoBlock.setTypeface(FontUtil.getTypeface());
    }

    private void addListHeader() {
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.myreport_list_head, null);
        TextView reportTip = (TextView) headView.findViewById(R.id.tv_reprot_tip);
        reportTip.setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_scam)).setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_scam_calls)).setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_spam)).setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_spam_calls)).setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_telemarketing)).setTypeface(FontUtil.getTypeface());
        ((TextView) headView.findViewById(R.id.tv_telemarketing_calls)).setTypeface(FontUtil.getTypeface());

        // These fields live in the header, so they exist only after this method runs.
        // loadReportCounts and refreshBlockedList depend on them.
        topLayout = (RelativeLayout) headView.findViewById(R.id.rl_top);
        scamLayout = (LinearLayout) headView.findViewById(R.id.ll_scam);
        scamCountText = (TextView) headView.findViewById(R.id.tv_scam_counts);
        spamLayout = (LinearLayout) headView.findViewById(R.id.ll_spam);
        spamCountText = (TextView) headView.findViewById(R.id.tv_spam_counts);
        telemarketingLayout = (LinearLayout) headView.findViewById(R.id.ll_telemarketing);
        telemarketingCountText = (TextView) headView.findViewById(R.id.tv_telemarketing_counts);

        scamCountText.setTypeface(FontUtil.getTypeface());
        spamCountText.setTypeface(FontUtil.getTypeface());
        telemarketingCountText.setTypeface(FontUtil.getTypeface());

        // The header is not selectable, so taps on it never reach the item click listener. With
        // this one header, the first call sits at position 1, which maps to index 0.
        listView.addHeaderView(headView, null, false);

    }

    /**
     * Asks ReportLoader for the calls and the three counts. The callback replaces fetchedCalls,
     * leaving it empty when calls is null, and stores the counts before touching any view.
     */
    private void loadReportCounts() {
        ReportLoader.queryReportCounts(scamCount,spamCount,telemarketingCount, new ReportCountCallback() {
            @Override
            public void onReportCountsLoaded(ArrayList<CallLogBean> calls,int scam,int spam,int tele) {
                fetchedCalls = new ArrayList<CallLogBean>();
                if (calls != null) {
                    fetchedCalls.addAll(calls);
                }
                scamCount = scam;
                spamCount = spam;
                telemarketingCount = tele;
                // With no fetched calls, the no-block layout shows, and the count rows keep
                // whatever they displayed before.
                if (fetchedCalls != null && fetchedCalls.size() > 0) {
                    blockedCalls.clear();
                    blockedCalls.addAll(fetchedCalls);
                    if (blockedCalls != null && adapter != null
                            && blockedCalls.size() > 0) {
                        noBlockLayout.setVisibility(View.GONE);
                        adapter.setCalls(blockedCalls);
                        topLayout.setVisibility(View.VISIBLE);
                    }else{
                        noBlockLayout.setVisibility(View.VISIBLE);
                        topLayout.setVisibility(View.GONE);
                    }
                    // A category row is shown only while its count is positive.
                    if(scamCount > 0){
                        scamLayout.setVisibility(View.VISIBLE);
                        scamCountText.setText("" + scamCount);
                    }else{
                        scamLayout.setVisibility(View.GONE);
                    }
                    // For example, counts of 3, 0 and 1 show the scam row reading 3, hide the spam
                    // row and show the telemarketing row reading 1.
                    if(spamCount > 0){
                        spamLayout.setVisibility(View.VISIBLE);
                        spamCountText.setText("" + spamCount);
                    }else{
                        spamLayout.setVisibility(View.GONE);
                    }
                    if(telemarketingCount > 0){
                        telemarketingLayout.setVisibility(View.VISIBLE);
                        telemarketingCountText.setText("" + telemarketingCount);
                    }else{
                        telemarketingLayout.setVisibility(View.GONE);
                    }
                    // Chained here so that loadBlockedCalls receives the calls this callback just
                    // stored.
                    refreshBlockedList();


                }else{
                    noBlockLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.GONE);
                }


            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Applied before inflating so the views pick up strings in the saved language.
        AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));

        // Inflated with a null root, so the XML root's layout parameters are not resolved against
        // a container.
        View rootView = View.inflate(getActivity(), R.layout.fragment_myreport, null);
        resetReceiver = new ResetReceiver();
        // Registered here and unregistered in onDestroyView, so each view has one ResetReceiver.
        getActivity().registerReceiver(resetReceiver,new IntentFilter("reprot_number"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView(view);
        // The fragment outlives its view: counts from an earlier view must not be added again.
        scamCount = 0;
        spamCount = 0;
        telemarketingCount = 0;
        loadReportCounts();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Starts the analytics page timer under "BlockedFragment". onPause ends it under the same
        // name, so the two names must match.
        MobclickAgent.onPageStart("BlockedFragment");
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("BlockedFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getActivity().unregisterReceiver(resetReceiver);
    }
}
