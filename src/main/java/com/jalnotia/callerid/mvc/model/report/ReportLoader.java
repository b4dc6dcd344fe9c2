/*
 * Reads the data for the report screens on worker threads and hands it back through callbacks on
 * the main thread. loadReportList groups the system call log into unknown-caller rows, filling the
 * caller's lists in place. It calls back once with the raw rows and again after copying what the
 * search cache knows of each number into them. queryReportCounts counts the user's own reports in
 * the number database. loadBlockedCalls passes a list on to CallLogLoader.refresh.
 */
package com.jalnotia.callerid.mvc.model.report;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.jalnotia.callerid.bean.NumberContent;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.model.EZSearchContacts;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoadCallback;
import com.jalnotia.callerid.mvc.model.blocklog.CallLogLoader;
import com.jalnotia.callerid.search.CallLogBean;
import com.jalnotia.callerid.util.AppUtils;
import com.jalnotia.callerid.util.DateUtil;
import com.jalnotia.callerid.util.LogUtil;
import com.lidroid.xutils.db.sqlite.Selector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The report screens' data: the recent calls from unknown numbers, and the user's own reports.
 */
public class ReportLoader {

	/**
	 * The call log's calls from numbers without a contact name, one row per number, call type and
	 * day, the newest first, with how many calls each row stands for (tempCounts, by the row's
	 * tempId) and what the search cache knows of the number. callLogs, tempIds and tempCounts are
	 * filled in place; the callback gets callLogs and tempCounts on the main thread, once the call
	 * log is read and again once the cached data is in.
	 */
	public static void loadReportList(final Context context, final List<CallLogBean> callLogs, final List<String> tempIds,
			final HashMap<String, Integer> tempCounts, final ReportListCallback callback) {
		// Rows are gathered here first and only copied into callLogs on the main thread.
		final ArrayList<CallLogBean> mAllList = new ArrayList<CallLogBean>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String[] projection = new String[] { "date", "number", "type", "name", "_id", "numbertype", "lookup_uri", "photo_id", "numberlabel" };
					// The default sort order puts the newest call first, so the first row of each
					// group is its latest call.
					Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
				
					// A null or empty log clears nothing, so the callback gets whatever callLogs
					// and tempCounts already held.
					if (cursor!=null&&cursor.getCount() > 0) {

						mAllList.clear();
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
							
							// A tempId joins the number, the call type and the day as yyyyMMdd.
							// For example, number 5551234 with type 3 gives "55512343" followed by
							// eight day digits. Calls that match on all three share one row.
							String tempId = number + type + new SimpleDateFormat("yyyyMMdd").format(date);// 号码+类型+时间
							if (tempIds.contains(tempId)) {
								// tempIds and tempCounts are filled together, so get cannot return
								// null here.
								int temp = tempCounts.get(tempId) + 1;
								tempCounts.put(tempId, temp);
							} else {
								// Calls from named numbers are still counted in tempIds and
								// tempCounts, but they get no row below.
								tempIds.add(tempId);
								tempCounts.put(tempId, 1);
								String label = cursor.getString(cursor.getColumnIndex("numberlabel"));
								// A number type of 0 with no label gives an empty label. Anything
								// else goes through the platform's type label, which for type 0
								// returns the custom label as given.
								if (numbertype == 0 && label == null)
									label = "";
								else {
									label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(EZCallApplication.getInstance().getResources(), numbertype, label);
								}
								String lookuriStr = cursor.getString(cursor.getColumnIndex("lookup_uri"));
								Uri lookuri = null;
								if (lookuriStr != null)
									lookuri = Uri.parse(lookuriStr);

								// Only calls with no cached contact name become rows, and each row
								// takes the id and details of its group's newest call.
								if (name == null || "".equals(name)) {
									CallLogBean callLog = new CallLogBean();
									callLog.setId(id);
									callLog.setTempId(tempId);
									callLog.setPhoto_id(photo_id);
									callLog.setNumber(number);
									callLog.setName("");
									callLog.setLookuri(lookuri);
									callLog.setNumberlabel(label);
									callLog.setType(type);
									callLog.setDate(DateUtil.formatCallLogDate(date));
									callLog.setLogTime(DateUtil.formatLogDate(date));
									callLog.setBefor_date(date);
									mAllList.add(callLog);
								}
							}
						}
					}
					if (cursor != null)
						cursor.close();

					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							// When no unknown calls were found, callLogs is left as the worker
							// thread cleared it (or untouched if the log was empty).
							if (mAllList != null && mAllList.size() > 0) {
								callLogs.clear();
								callLogs.addAll(mAllList);
							}

							// The list is handed over on each load, and again once the cached
							// search data is in.
							callback.onReportListLoaded(callLogs, tempCounts);

							// 加载已有数据
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {

										// This runs after the first callback, so the rows already
										// handed out are filled in place.
										if (callLogs != null && callLogs.size() != 0) {
											for (int i = 0; i < callLogs.size(); i++) {

												CallLogBean callLogBean = callLogs.get(i);
												EZSearchContacts ssCon = null;
												// The cache is keyed by the number as it appears in
												// the log (old_tel_number). A number never searched
												// leaves its row unchanged.
												ssCon = EZCallApplication.dbUtilshis.findFirst(Selector.from(EZSearchContacts.class).where("old_tel_number", "=", callLogBean.getNumber()));

												if (ssCon != null) {
													callLogBean.setSearched(ssCon.isSearched());
													callLogBean.setType_label_name(AppUtils.getTypeLabelName(EZCallApplication.getInstance(), ssCon.getType_label()));

													callLogBean.setReport_count(ssCon.getReport_count());
													callLogBean.setBelong_area(ssCon.getBelong_area());
													callLogBean.setSearch_name(ssCon.getName());
													// The search type is only set for these two type
													// values. Any other type leaves the row's previous
													// search type as it was.
													if (ssCon.getType() != null && ("Mobile".equals(ssCon.getType()) || "Fixed line".equals(ssCon.getType())))
														callLogBean.setSearch_type(AppUtils.getTypeName(EZCallApplication.getInstance(), ssCon.getType()));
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
										// A failed cache read stops the filling at that row. The
										// second callback still follows, with the rows filled so
										// far.
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);
									// Unlike the first callback, this one is skipped when there
									// are no rows.
									if (callLogs.size() > 0)
										callback.onReportListLoaded(callLogs, tempCounts);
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
	 * The numbers the user has reported (NumberContent.report_type), the newest first, with the
	 * count of each category added to the given counts. Answers on the main thread.
	 */
	public static void queryReportCounts(final int scam, final int spam, final int tele, final ReportCountCallback callback) {
		new AsyncTask<Void, Void, ArrayList<CallLogBean>>() {
			// The counts start from the caller's values and grow by one per matching report, so
			// they are totals rather than counts from this query alone.
			int scamCount = scam, spamCount = spam, teleCount = tele;

			@Override
			protected ArrayList<CallLogBean> doInBackground(Void... params) {
				ArrayList<CallLogBean> calls = new ArrayList<CallLogBean>();
				try {
					List<NumberContent> reported = EZCallApplication.dbNumber.findAll(Selector.from(NumberContent.class)
							.where("report_type", "!=", null).orderBy("id", true));
					for (NumberContent content : reported) {
						// Report types other than these three are listed below but add to no
						// count.
						if ("Scam".equals(content.getReport_type())) {
							scamCount++;
						} else if ("Spam".equals(content.getReport_type())) {
							spamCount++;
						} else if ("Telemarketing".equals(content.getReport_type())) {
							teleCount++;
						}
						CallLogBean call = new CallLogBean();
						call.setNumber(content.getNumber());
						call.setType_label_name(AppUtils.getTypeLabelName(EZCallApplication.getInstance(), content.getReport_type()));
						calls.add(call);
					}
				} catch (Exception e) {
					if (LogUtil.enabled)
						LogUtil.log("report", "reports not read: " + e);
				}
				return calls;
			}

			@Override
			protected void onPostExecute(ArrayList<CallLogBean> calls) {
				callback.onReportCountsLoaded(calls, scamCount, spamCount, teleCount);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The calls with what the contacts and the search cache know of each number (CallLogLoader.refresh). */
	public static void loadBlockedCalls(ArrayList<CallLogBean> calls, final BlockedCallsCallback callback) {
		// The list is passed through unchanged, and CallLogLoader's result is forwarded as is,
		// including null when the calls could not be read.
		CallLogLoader.refresh(new CallLogLoadCallback() {
			@Override
			public void onLoaded(ArrayList<CallLogBean> filled) {
				callback.onBlockedCallsLoaded(filled);
			}
		}, calls);
	}
}
