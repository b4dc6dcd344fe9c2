/*
 * Builds a ListView with one header view, binds it first to an empty list and then to whatever
 * ReportLoader.loadReportList returns. onCreateView stores the inflater that addListHeader uses
 * later, so onViewCreated depends on running after it. onViewCreated creates the list, header,
 * adapter and click handler, then starts the load.
 */
package com.jalnotia.callerid.mvc.controller.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.adapter.MatchNumberAdapter;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.mvc.model.report.ReportListCallback;
import com.jalnotia.callerid.mvc.model.report.ReportLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the recent calls from unknown numbers with their call counts. Tapping a row opens
 * ReportContactActivity for that number.
 */
public class ReportListFragment extends Fragment{

    /**
     * Set in onCreateView and read by addListHeader during onViewCreated.
     */
    private LayoutInflater inflater;
    private ListView listView;
    private List<CallLogBean> callLogs = new ArrayList<>();
    private MatchNumberAdapter adapter;

    /**
     * Passed to the loader together with tempIds, and also the counts the first adapter starts
     * with. Both fields last for the fragment's lifetime and are not reset per view.
     */
    private HashMap<String, Integer> tempCounts = new HashMap<>();
    private List<String> tempIds = new ArrayList<>();

    /**
     * Builds a new adapter on each call instead of updating the old one, so the list shows exactly
     * the lists passed in.
     */
    private void bindAdapter(List<CallLogBean> calls, HashMap<String, Integer> counts) {
        adapter = new MatchNumberAdapter(EZCallApplication.getInstance(), calls, counts, listView);
        listView.setAdapter(adapter);
    }

    public static ReportListFragment newInstance() {
        return new ReportListFragment();
    }

    private void loadReports() {
        // callLogs, tempIds and tempCounts are handed to the loader. The callback rebinds the
        // list to whatever lists it returns.
        ReportLoader.loadReportList(getActivity(), callLogs, tempIds, tempCounts, new ReportListCallback() {
            @Override
            public void onReportListLoaded(List<CallLogBean> calls, HashMap<String, Integer> counts) {
                bindAdapter(calls, counts);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void addListHeader() {
        View headView = inflater.inflate(R.layout.view_head_report, null);
        TextView tvreportList = (TextView) headView.findViewById(R.id.tv_report_list);
        tvreportList.setTypeface(FontUtil.getTypeface());
        // Not selectable. With this single header, position 1 maps to index 0 in the click
        // handler.
        listView.addHeaderView(headView, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
        this.inflater = inflater;
        return View.inflate(getActivity(), R.layout.fragment_reportlist, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.ob_listview);
        // A fresh empty list per view, so the list shows only the header until the loader's
        // callback rebinds it.
        callLogs = new ArrayList<CallLogBean>();
        addListHeader();
        bindAdapter(callLogs, tempCounts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callLogs != null && callLogs.size() != 0) {
                    // item positions include the list header
                    CallLogBean call = callLogs.get(position - listView.getHeaderViewsCount());
                    Intent intent = new Intent(getActivity(), ReportContactActivity.class);
                    // The tapped number travels as the "report_number" extra.
                    intent.putExtra("report_number", call.getNumber());
                    startActivity(intent);
                    // Slides the new screen in with in_to_down, and the 0 gives the current screen
                    // no exit animation.
                    getActivity().overridePendingTransition(R.anim.in_to_down, 0);
                }
            }
        });

        loadReports();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing pairs with onPageEnd in onPause under the same name.
        MobclickAgent.onPageStart("ReportListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReportListFragment");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
