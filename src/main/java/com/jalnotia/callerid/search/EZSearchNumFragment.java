/*
 * Runs the search home screen: a tappable input area that opens EZSearchNumberActivity, and a list
 * of previously searched numbers. The view is inflated once and kept in rootView. initViews
 * connects the adapter to the shared callLogs list, registers HistoryReceiver and starts the first
 * load. loadHistory reads the saved history on a pool thread and fills in details from
 * ContactRepository; back on the main thread it refills callLogs in reverse order and switches
 * between the history list and the map image. clearHistory empties both storage and the list, and
 * the "init_history" and "delete_history" broadcasts can trigger either method.
 */
package com.jalnotia.callerid.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.callerid.R;
import com.jalnotia.callerid.YH_JNITest;
import com.jalnotia.callerid.adapter.CallLogAdapter2;
import com.jalnotia.callerid.db.ContactRepository;
import com.jalnotia.callerid.db.HistoryRepository;
import com.jalnotia.callerid.bean.SearchHis;
import com.jalnotia.callerid.customview.LImageButton;
import com.jalnotia.callerid.customview.MyListView;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.controller.EZSearchNumberActivity;
import com.jalnotia.callerid.util.AppPrefs;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.FontUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EZSearchNumFragment extends Fragment implements View.OnClickListener{

	/**
	 * The one list behind historyAdapter. It is cleared and refilled in place, so the adapter
	 * keeps the same reference and only needs notifyDataSetChanged.
	 */
	private List<CallLogBean> callLogs = new ArrayList<CallLogBean>();
	private RelativeLayout inputLayout;
	private RelativeLayout historyLayout;
	private MyListView historyList;
	private CallLogAdapter2 historyAdapter;
	private LImageButton deleteButton;
	private View rootView;
	private HistoryReceiver historyReceiver;
	private Typeface typeface;
	private ImageView mapImage;

	private void refreshHistory() {
		loadHistory();

	}

	/**
	 * Called only when onCreateView inflates rootView for the first time, so the listeners,
	 * adapter and receiver are set up once per fragment instance.
	 */
	private void initViews(View v) {
		inputLayout = (RelativeLayout) v.findViewById(R.id.home_input_layout);
		historyLayout = (RelativeLayout) v.findViewById(R.id.rl_history);
		mapImage = (ImageView) v.findViewById(R.id.iv_map);
		deleteButton = (LImageButton) v.findViewById(R.id.lib_delete_his);
		inputLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		historyList = (MyListView) v.findViewById(R.id.list_search_his);
		historyAdapter = new CallLogAdapter2(getActivity(), callLogs);
		historyList.setAdapter(historyAdapter);
		((TextView) v.findViewById(R.id.tv_input)).setTypeface(FontUtil
				.getTypeface());
		((TextView) v.findViewById(R.id.tv_his_top)).setTypeface(FontUtil.getMedium());

		// Registered once per cached view; must stay paired with the unregister in onDestroy().
		historyReceiver = new HistoryReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("init_history");
		filter.addAction("delete_history");
		getContext().registerReceiver(historyReceiver, filter);
		refreshHistory();
	}

	/**
	 * Builds one CallLogBean per saved SearchHis entry off the main thread. If an exception
	 * occurs, the beans built before it are still returned and shown.
	 */
	private void loadHistory() {
		new AsyncTask<Void, Void, List<CallLogBean>>() {
			@Override
			protected List<CallLogBean> doInBackground(Void... params) {
				List<CallLogBean> searchInfos = new ArrayList<CallLogBean>();
				try {
					List<SearchHis> list = HistoryRepository.getInstance().getAllHistory();
					// Null or empty history gives an empty list, which leads to the map image
					// being shown.
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							CallLogBean callLog = new CallLogBean();
							callLog.setNumber(list.get(i).getNumber());
							EZSearchContacts info = ContactRepository.getInstance()
									.findByNumber(list.get(i).getNumber());
							// A number with no stored lookup keeps only its number, so it still
							// shows up as a row.
							if (info != null) {
								callLog.setSearched(info.isSearched());
								callLog.setType_label_name(AppUtils.getTypeLabelName(
										EZCallApplication.getInstance(),
										info.getType_label()));
								callLog.setType_label(info.getType_label());
								callLog.setReport_count(info.getReport_count());
								callLog.setBelong_area(info.getBelong_area());
								callLog.setName(info.getName());
								// A search type label is set only for "Mobile" or "Fixed line";
								// any other type leaves search_type unset.
								if (info.getType() != null
										&& (info.getType().equals("Mobile") || info
												.getType().equals(
														"Fixed line"))) {
									callLog.setSearch_type(AppUtils.getTypeName(
											EZCallApplication.getInstance(),
											info.getType()));
								}
								callLog.setTel_number(info.getTel_number());
								callLog.setT_p(info.getT_p());
								callLog.setOld_tel_number(info.getOld_tel_number());
								callLog.setFormat_tel_number(info.getFormat_tel_number());
								callLog.setOperator(info.getOperator());
								callLog.setAddress(info.getAddress());
								callLog.setAvatar(info.getAvatar());
								callLog.setComment_tags(info.getComment_tags());
								callLog.setCountry(info.getCountry());
								callLog.setSubtype(info.getSubtype());
								callLog.setSubtype_cc(info.getSubtype_cc());
								callLog.setKeyword(info.getKeyword());
								callLog.setParsed_number(AppUtils.parseNumber(callLog.getNumber()));
								callLog.setFaild_error_log(info.getFaild_error_log());
								String contactName = AppUtils.getContactName(
										EZCallApplication.getInstance(),
										callLog.getNumber());
								// The row is flagged as a contact only if a device contact name is
								// found for the number.
								if (contactName != null && !contactName.equals("")) {
									callLog.setContact(true);
									callLog.setContact_name(contactName);
								}

							}
							searchInfos.add(callLog);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return searchInfos;
			}

			@Override
			protected void onPostExecute(List<CallLogBean> result) {
				super.onPostExecute(result);
				try {
					// Only a non-empty result replaces the contents of callLogs.
					if (result != null && result.size() > 0) {
						if (callLogs != null) {
							callLogs.clear();
							callLogs.addAll(result);
						}
						// Rows show in the reverse of repository order; for example, history A, B,
						// C is displayed as C, B, A.
						Collections.reverse(callLogs);
					}
					// historyAdapter is normally already set by initViews. The else branch
					// rebuilds it around the same callLogs list.
					if (historyAdapter != null) {
						historyAdapter.notifyDataSetChanged();
					} else {
						historyAdapter = new CallLogAdapter2(getActivity(),
								callLogs);
						historyList.setAdapter(historyAdapter);
					}

					// One or more entries shows the history block and hides the map image; zero
					// entries does the opposite.
					if (callLogs != null && callLogs.size() >= 1) {
						mapImage.setVisibility(View.GONE);
						historyLayout.setVisibility(View.VISIBLE);
					} else {
						mapImage.setVisibility(View.VISIBLE);
						historyLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Runs on the calling thread as soon as the task is queued and does not wait for its
		// result. A key is requested only when AppUtils.hasSuccessKey reports none.
		if (!AppUtils.hasSuccessKey(EZCallApplication.getInstance())) {
			YH_JNITest.getSuccessKey(EZCallApplication.getInstance());
		}
	}

	/**
	 * Deletes all stored history in the background, then resets the list and the visibility on the
	 * main thread.
	 */
	private void clearHistory() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HistoryRepository.getInstance().deleteAllHistory();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The list is cleared even if the delete threw, because that exception is caught
				// and only printed.
				callLogs.clear();
				historyAdapter.notifyDataSetChanged();
				mapImage.setVisibility(View.VISIBLE);
				historyLayout.setVisibility(View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// After the first inflation the cached rootView is returned as is, so the language, fonts
		// and initViews are applied only once.
		if (rootView == null) {
			// The saved language is applied before inflating so the layout's resources resolve in
			// that language.
			AppUtils.applyLanguage(EZCallApplication.getInstance(),
					AppPrefs.getLanguage(EZCallApplication.getInstance()));
			rootView = inflater.inflate(R.layout.fragment_ezsearch_num,
					container, false);
			// right-to-left layout for RTL languages
			if(AppUtils.isRtl(getActivity().getApplicationContext())){
				// setLayoutDirection needs API 17 (JELLY_BEAN_MR1); older devices keep the default
				// direction.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					getActivity().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); 
				}
			}
			typeface = FontUtil.getTypeface();
			((TextView)rootView.findViewById(R.id.tv_search_tip)).setTypeface(typeface);
			((TextView)rootView.findViewById(R.id.tv_slogan)).setTypeface(typeface);
			((TextView)rootView.findViewById(R.id.tv_input)).setTypeface(typeface);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				InputMethodManager inputManager = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager.isActive()) {
					// peekDecorView returns null rather than creating the decor view, and hiding
					// the keyboard requires a window token.
					View view = getActivity().getWindow().peekDecorView();
					if (null != view) {
						if (view.getWindowToken() != null) {
							inputManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);

			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_input_layout:
			// The "first_search" event is sent only once; the flag is then cleared so later taps
			// skip it.
			if(AppPrefs.isFirstSearch(getContext())){
				MobclickAgent.onEvent(getContext(), "first_search");
				AppPrefs.setFirstSearch(getContext(), false);
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(),
					EZSearchNumberActivity.class);
			startActivity(intent);
			getActivity()
					.overridePendingTransition(
							R.anim.abc_grow_fade_in_from_bottom,
							R.anim.abc_slide_out_top);
			break;
		case R.id.lib_delete_his:
			// Same path as a "delete_history" broadcast.
			clearHistory();
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (historyReceiver != null) {
			getContext().unregisterReceiver(historyReceiver);
		}
	}

	/**
	 * Calls loadHistory or clearHistory based on the action. Because it is registered without a
	 * handler, it runs on the main thread, where starting an AsyncTask is allowed.
	 */
	private class HistoryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("init_history")) {
				loadHistory();
			}
			if (intent.getAction().equals("delete_history")) {
				clearHistory();
			}
		}
	}

	

}
