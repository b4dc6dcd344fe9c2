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

/**
 * Shows the saved search history, or the map image when there is none, and reloads or clears it on
 * broadcast.
 */
public class EZSearchNumFragment extends Fragment implements View.OnClickListener{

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

	private void initViews(View v) {
		inputLayout = (RelativeLayout) v.findViewById(R.id.home_input_layout);
		historyLayout = (RelativeLayout) v.findViewById(R.id.rl_history);
		mapImage = (ImageView) v.findViewById(R.id.iv_map);
		deleteButton = (LImageButton) v.findViewById(R.id.lib_delete_his);
		inputLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		historyList = (MyListView) v.findViewById(R.id.list_search_his);
		historyAdapter = new CallLogAdapter2(l(), callLogs);
		historyList.setAdapter(historyAdapter);
		((TextView) v.findViewById(R.id.tv_input)).setTypeface(FontUtil
				.getRegular());
		((TextView) v.findViewById(R.id.tv_his_top)).setTypeface(FontUtil.getMedium());

		// Registered once per cached view; must stay paired with the unregister in w().
		historyReceiver = new HistoryReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("init_history");
		filter.addAction("delete_history");
		k().registerReceiver(historyReceiver, filter);
	}

	private void loadHistory() {
		// Rows are built off the main thread because each number needs repository and contact
		// lookups.
		new AsyncTask<Void, Void, List<CallLogBean>>() {
			@Override
			protected List<CallLogBean> doInBackground(Void... params) {
				List<CallLogBean> searchInfos = new ArrayList<CallLogBean>();
				try {
					List<SearchHis> list = HistoryRepository.getInstance().getAllHistory();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							CallLogBean callLog = new CallLogBean();
							callLog.setNumber(list.get(i).getNumber());
							EZSearchContacts info = ContactRepository.getInstance()
									.findByNumber(list.get(i).getNumber());
							// Numbers with no stored contact entry still produce a row with only
							// the number set.
							if (info != null) {
								callLog.setSearched(info.isSearched());
								callLog.setTypeLabelName(AppUtils.getTypeLabelName(
										EZCallApplication.a(),
										info.getType_label()));
								callLog.setTypeLabel(info.getType_label());
								callLog.setReportCount(info.getReport_count());
								callLog.setBelongArea(info.getBelong_area());
								callLog.setName(info.getName());
								// The type name is filled only for "Mobile" and "Fixed line";
								// other types leave it unset.
								if (info.getType() != null
										&& (info.getType().equals("Mobile") || info
												.getType().equals(
														"Fixed line"))) {
									callLog.setTypeName(AppUtils.getTypeName(
											EZCallApplication.a(),
											info.getType()));
								}
								callLog.setTelNumber(info.getTel_number());
								callLog.setTp(info.getT_p());
								callLog.setOldTelNumber(info.getOld_tel_number());
								callLog.setFormatTelNumber(info.getFormat_tel_number());
								callLog.setOperator(info.getOperator());
								callLog.setAddress(info.getAddress());
								callLog.setAvatar(info.getAvatar());
								callLog.setCommentTags(info.getComment_tags());
								callLog.setCountry(info.getCountry());
								callLog.setSubtype(info.getSubtype());
								callLog.setSubtypeCc(info.getSubtype_cc());
								callLog.setKeyword(info.getKeyword());
								callLog.setParsedNumber(AppUtils.parseNumber(callLog.getNumber()));
								callLog.setFaildErrorLog(info.getFaild_error_log());
								String label = AppUtils.getContactName(
										EZCallApplication.a(),
										callLog.getNumber());
								// A non-empty contact name marks the number as already in the
								// address book.
								if (label != null && !label.equals("")) {
									callLog.setInContacts(true);
									callLog.setContactName(label);
								}

							}
							searchInfos.add(callLog);
						}
					}
				} catch (Exception e) {
					// On failure the rows built so far are returned, possibly an empty list.
					e.printStackTrace();
				}
				return searchInfos;
			}

			@Override
			protected void onPostExecute(List<CallLogBean> result) {
				super.onPostExecute(result);
				try {
					// An empty result leaves the current list as it is, so previously shown
					// entries are not removed here.
					if (result != null && result.size() > 0) {
						if (callLogs != null) {
							callLogs.clear();
							callLogs.addAll(result);
						}
						// The whole list is reversed after replacement, so rows show in the
						// opposite order to the repository's.
						Collections.reverse(callLogs);
					}
					if (historyAdapter != null) {
						historyAdapter.notifyDataSetChanged();
					} else {
						historyAdapter = new CallLogAdapter2(l(),
								callLogs);
						historyList.setAdapter(historyAdapter);
					}

					// Exactly one of the history panel and the map image is visible at a time.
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
		// Runs on the calling thread right after the task is queued, not after it finishes.
		if (!AppUtils.hasSuccessKey(EZCallApplication.a())) {
			YH_JNITest.getSuccessKey(EZCallApplication.a());
		}
	}

	private void clearHistory() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Delete errors are only printed; the in-memory list is still cleared
					// afterwards.
					HistoryRepository.getInstance().deleteAllHistory();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the main thread, after the stored rows are deleted.
				callLogs.clear();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached and returned on later calls, so inflation, fonts, initViews
		// and receiver registration run only on the first call.
		if (rootView == null) {
			AppUtils.applyLanguage(EZCallApplication.a(),
					AppPrefs.getLanguage(EZCallApplication.a()));
			rootView = inflater.inflate(R.layout.fragment_ezsearch_num,
					container, false);
			// right-to-left layout for RTL languages
			if(AppUtils.isRtlLanguage(l().getApplicationContext())){
				// setLayoutDirection exists only from API 17, so older devices keep the default
				// direction.
				if (Build.VERSION.SDK_INT >= 17) {
					l().getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL); 
				}
			}
			typeface = FontUtil.getRegular();
			((TextView)rootView.findViewById(R.id.tv_search_tip)).setTypeface(typeface);
			((TextView)rootView.findViewById(R.id.tv_slogan)).setTypeface(typeface);
			((TextView)rootView.findViewById(R.id.tv_input)).setTypeface(typeface);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void e(boolean isVisibleToUser) {
		super.e(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				InputMethodManager inputManager = (InputMethodManager) k()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hiding needs a window token, so nothing happens before the decor view is
				// attached.
				if (inputManager.isActive()) {
					View view = l().getWindow().peekDecorView();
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
	public void h() {
		super.h();
		// The cached root must leave its old parent, since a view that still has a parent cannot
		// be added to another one.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);

			}
		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.home_input_layout:
			// The first-search analytics event is sent once, then the flag is cleared.
			if(AppPrefs.isFirstSearch(k())){
				MobclickAgent.onEvent(k(), "first_search");
				AppPrefs.setFirstSearch(k(), false);
			}
			Intent intent = new Intent();
			intent.setClass(l(),
					EZSearchNumberActivity.class);
			a(intent);
			l()
					.overridePendingTransition(
							R.anim.abc_grow_fade_in_from_bottom,
							R.anim.abc_slide_out_top);
			break;
		case R.id.lib_delete_his:
			clearHistory();
			break;
		}

	}

	@Override
	public void w() {
		super.w();
		// Null means the views were never created, so nothing was registered.
		if (historyReceiver != null) {
			k().unregisterReceiver(historyReceiver);
		}
	}

	private class HistoryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("init_history")) {
			}
			// A delete broadcast clears history the same way the delete button does.
			if (intent.getAction().equals("delete_history")) {
				clearHistory();
			}
		}
	}

	

}
