/*
 * Shows a list of reported numbers under a non-selectable header row, and opens a report screen
 * for the number whose row is tapped. onCreateView keeps the inflater and inflates the layout.
 * onViewCreated then finds the list, adds the header, and attaches an adapter over an empty list
 * so the screen can draw at once. initData then asks ReportLoader for the data, and its callback
 * builds a new adapter from the lists it returns.
 */
package com.jalnotia.callerid.fragment;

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
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.adapter.MatchNumberAdapter;
import com.jalnotia.callerid.mvc.controller.report.ReportContactActivity;
import com.jalnotia.callerid.mvc.model.report.ReportListCallback;
import com.jalnotia.callerid.mvc.model.report.ReportLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportListFragment extends Fragment {

	private ListView callLogListView;
	private List<CallLogBean> callLogs = new ArrayList<CallLogBean>();

	private MatchNumberAdapter adapter;
	private HashMap<String, Integer> tempCounts = new HashMap<String, Integer>();// 用于统计相同的联系人的次数
	private List<String> tempIds = new ArrayList<String>();// 存放号码+类型+日期组成的键
	private LayoutInflater inflater;

	/**
	 * The loader gets the field list, key list and count map, and hands back the lists through the
	 * callback; each callback replaces the adapter rather than updating the old one.
	 */
	private void initData() {
		ReportLoader.loadReportList(getActivity(), callLogs, tempIds, tempCounts, new ReportListCallback() {
			@Override
			public void onReportListLoaded(List<CallLogBean> calls, HashMap<String, Integer> counts) {
				setAdapter(calls, counts);
			}
		});
	}

	/**
	 * 设置HeadView
	 */
	private void initHeadView() {

		// Uses the inflater saved in onCreateView, so this must run after onCreateView.
		View headView = inflater.inflate(R.layout.view_head_report, null);
		TextView tv_report_list = (TextView) headView.findViewById(R.id.tv_report_list);
		tv_report_list.setTypeface(FontUtil.getTypeface());
		// Passing false makes the header unclickable; ListView needs headers added before
		// setAdapter on older Android versions, which is why onViewCreated calls this first.
		callLogListView.addHeaderView(headView, null, false);

	}

	public static ReportListFragment newInstance() {

		return new ReportListFragment();
	}

	private void setAdapter(List<CallLogBean> calls, HashMap<String, Integer> counts) {
		adapter = new MatchNumberAdapter(EZCallApplication.getInstance(), calls, counts, callLogListView);
		callLogListView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Applies the saved language before inflating, so the layout's strings come out in that
		// language.
		AppUtils.applyLanguage(EZCallApplication.getInstance(), AppPrefs.getLanguage(EZCallApplication.getInstance()));
		this.inflater = inflater;
		return View.inflate(getActivity(), R.layout.fragment_reportlist, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page timing begun in onResume, under the same page name.
		MobclickAgent.onPageEnd("ReportListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReportListFragment");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		callLogListView = (ListView) view.findViewById(R.id.ob_listview);
		// Replaces the list before initData runs, so the loader and the click handler start from a
		// new empty list.
		callLogs = new ArrayList<CallLogBean>();
		initHeadView();
		setAdapter(callLogs, tempCounts);
		callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有HeadView，位置需减去头部数量
				int index = position - callLogListView.getHeaderViewsCount();
				// Header rows shift adapter positions: with one header, tapping position 1 gives
				// index 0, and tapping the header gives -1, which this check rejects.
				if (callLogs != null && callLogs.size() != 0 && index >= 0 && index < callLogs.size()) {
					CallLogBean callLogBean = callLogs.get(index);
					{
						if (LogUtil.enabled) {
						}
					}

					Intent intent = new Intent(getActivity(), ReportContactActivity.class);
					intent.putExtra("report_number", callLogBean.getNumber());
					startActivity(intent);
					// Sets an enter animation for the new screen and no exit animation (0) for
					// this one.
					getActivity().overridePendingTransition(R.anim.in_to_down, 0);
				}

			}
		});
		initData();

	}

}
