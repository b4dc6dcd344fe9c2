package com.jalnotia.callerid.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.contact.ReportContactActivity;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.search.DialAdapter;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.LogE;
import com.jalnotia.callerid.util.SharedPreferencesConfig;
import com.jalnotia.callerid.util.TypeUtils;
import com.jalnotia.callerid.util.Utils;
import com.lidroid.xutils.a_2;
import com.lidroid.xutils.db.sqlite.e;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReportListFragment extends Fragment {

	private ListView callLogListView;
	private List<CallLogBean> callLogs = new ArrayList<CallLogBean>();

	private DialAdapter adapter;
	private a_2 dbUtils;
	private HashMap<String, Integer> tempCounts = new HashMap<String, Integer>();// 用于统计相同的联系人的次数
	private List<String> tempIds = new ArrayList<String>();// 存放号码+类型+日期组成的键
	private LayoutInflater inflater;

	private ArrayList<CallLogBean> mAllList;

	private void initData() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] projection = new String[] { "date", "number", "type", "name", "_id", "numbertype", "lookup_uri", "photo_id", "numberlabel" };
					Cursor cursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
				
					if (cursor!=null&&cursor.getCount() > 0) {

						// The lists are rebuilt only when the query returns rows. With an empty or
						// null cursor, callLogs and the counts keep their previous contents.
						mAllList = new ArrayList<CallLogBean>();
						callLogs.clear();
						tempIds.clear();
						tempCounts.clear();

						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							Date date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
							String number = cursor.getString(cursor.getColumnIndex("number"));
							int type = cursor.getInt(cursor.getColumnIndex("type"));
							String name = cursor.getString(cursor.getColumnIndex("name"));
							int id = cursor.getInt(cursor.getColumnIndex("_id"));
							String photo_id = cursor.getString(cursor.getColumnIndex("photo_id"));
							int numbertype = cursor.getInt(cursor.getColumnIndex("numbertype"));
							
							// Grouping key is number, then call type, then the day as yyyyMMdd.
							// For example, number "555" with type 2 gives "5552" followed by the
							// eight digits of the day. Calls from that number of that type on one
							// day collapse into one row.
							String tempId = number + type + new SimpleDateFormat("yyyyMMdd").format(date);// 号码+类型+时间
							// Rows arrive in the call log's default order, newest first. So the
							// first row seen for a key builds the entry, and later rows only raise
							// its count in tempCounts.
							if (tempIds.contains(tempId)) {
								int temp = tempCounts.get(tempId) + 1;
								tempCounts.put(tempId, temp);
							} else {
								tempIds.add(tempId);
								tempCounts.put(tempId, 1);
								String label = cursor.getString(cursor.getColumnIndex("numberlabel"));
								// Type 0 with no custom label gives an empty label. Every other
								// case goes through the platform's phone type label.
								if (numbertype == 0 && label == null)
									label = "";
								else {
									label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(EZCallApplication.getInstance().getResources(), numbertype, label);
								}
								String lookuriStr = cursor.getString(cursor.getColumnIndex("lookup_uri"));
								Uri lookuri = null;
								if (lookuriStr != null)
									lookuri = Uri.parse(lookuriStr);

								// Only calls with no cached contact name become list entries.
								// Named numbers still get a key and a count but no row.
								if (name == null || "".equals(name)) {
									CallLogBean callLogs = new CallLogBean();
									callLogs.setId(id);
									callLogs.setTempId(tempId);
									callLogs.setPhoto_id(photo_id);
									callLogs.setNumber(number);
									callLogs.setName("");
									callLogs.setLookuri(lookuri);
									callLogs.setNumberlabel(label);
									callLogs.setType(type);
									callLogs.setDate(DateUtil.formatCallLogDate(date));
									callLogs.setWebsite(DateUtil.formatLogDate(date));
									callLogs.setBefor_date(date);
									mAllList.add(callLogs);
								}
							}
						}
					}
					if (cursor != null)
						cursor.close();

					// The query runs on a plain thread, so adapter and list changes are posted to
					// the UI thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// callLogs is replaced only when the new scan found entries. Otherwise
							// the current list stays on screen.
							if (mAllList != null && mAllList.size() > 0) {
								callLogs.clear();
								callLogs.addAll(mAllList);
							}

							// A new adapter is built on each load. It shares the same callLogs
							// list and tempCounts map.
							setAdapter(callLogs, tempCounts);

							// 加载已有数据
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {

										// Cached search data is copied into the beans already
										// shown, away from the UI thread. The list is redrawn only
										// in onPostExecute.
										if (callLogs != null && callLogs.size() != 0) {
											for (int i = 0; i < callLogs.size(); i++) {

												CallLogBean callLogBean = callLogs.get(i);
												EZSearchContacts ssCon = null;
												ssCon = dbUtils.a(e.a(EZSearchContacts.class).a("old_tel_number", "=", callLogBean.getNumber()));

												if (ssCon != null) {
													callLogBean.setSearched(ssCon.isSearched());
													callLogBean.setType_label(Utils.getLabel(EZCallApplication.getInstance(), ssCon.getType_label()));

													callLogBean.setReport_count(ssCon.getReport_count());
													callLogBean.setBelong_area(ssCon.getBelong_area());
													callLogBean.setSearch_name(ssCon.getName());
													// The search type is filled only for the values
													// "Mobile" and "Fixed line". Any other value leaves
													// it unset.
													if (ssCon.getType() != null && ("Mobile".equals(ssCon.getType()) || "Fixed line".equals(ssCon.getType())))
														callLogBean.setSearch_type(Utils.getMobileType(EZCallApplication.getInstance(), ssCon.getType()));
													callLogBean.setTel_number(ssCon.getTel_number());
													callLogBean.setT_p(ssCon.getT_p());
													callLogBean.setOld_tel_number(ssCon.getOld_tel_number());
													callLogBean.setFormat_tel_number(ssCon.getFormat_tel_number());
													callLogBean.setOperator(ssCon.getOperator());
													callLogBean.setAddress(ssCon.getAddress());
													callLogBean.setAvatar(ssCon.getAvatar());
													callLogBean.setFb_avatar(ssCon.getFb_avatar());
													callLogBean.setType_tags(ssCon.getType_tags());
													callLogBean.setName_tags(ssCon.getName_tags());
													callLogBean.setComment_tags(ssCon.getComment_tags());
													callLogBean.setCountry(ssCon.getCountry());
													callLogBean.setSearch_time(ssCon.getSearch_time());
													callLogBean.setFaild_error_log(ssCon.getFaild_error_log());
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									if (callLogs.size() > 0)
										adapter.notifyDataSetChanged();
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 设置HeadView
	 */
	private void initHeadView() {

		View headView = inflater.inflate(R.layout.view_head_report, null);
		TextView tv_report_list = (TextView) headView.findViewById(R.id.tv_report_list);
		tv_report_list.setTypeface(TypeUtils.getRegular());
		// The header is added as not selectable and before any adapter is set. Older Android
		// versions reject addHeaderView after setAdapter.
		callLogListView.addHeaderView(headView, null, false);

	}

	public static ReportListFragment newInstance() {

		ReportListFragment fragment = new ReportListFragment();
		return fragment;
	}

	private void setAdapter(List<CallLogBean> callLogs2, HashMap<String, Integer> tempCounts2) {
		adapter = new DialAdapter(EZCallApplication.getInstance(), callLogs2, tempCounts2, callLogListView, null, null, null);
		callLogListView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.switchLanguage(EZCallApplication.getInstance(), SharedPreferencesConfig.GetSwitchLanguage(EZCallApplication.getInstance()));
		this.inflater = inflater;
		// dbUtils must be set here, in onCreateView, which runs before onViewCreated starts
		// initData. The background lookups rely on it.
		dbUtils = EZCallApplication.dbUtilshis;
		return View.inflate(getActivity(), R.layout.fragment_reportlist, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.b("ReportListFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.a("ReportListFragment");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		callLogListView = (ListView) view.findViewById(R.id.ob_listview);
		// A fresh list is bound to the adapter here. initData later clears or refills this same
		// instance.
		callLogs = new ArrayList<CallLogBean>();
		initHeadView();
		setAdapter(callLogs, tempCounts);
		callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有HeadView，位置需减去头部数量
				int index = position - callLogListView.getHeaderViewsCount();
				// The index excludes the header and is checked against the list's current size,
				// because the list can be refilled while on screen.
				if (callLogs != null && callLogs.size() != 0 && index >= 0 && index < callLogs.size()) {
					CallLogBean callLogBean = callLogs.get(index);
					{
						if (LogE.isLog) {
						}
					}

					Intent intent = new Intent(getActivity(), ReportContactActivity.class);
					intent.putExtra("report_number", callLogBean.getNumber());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.in_to_down, 0);
				}

			}
		});
		// Loading starts last, once the list view, adapter and click handler are in place.
		initData();

	}

}
