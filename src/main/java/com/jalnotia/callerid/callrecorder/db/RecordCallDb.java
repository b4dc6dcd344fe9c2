/*
 * Keeps one RecordCall row per saved recording in the RecordCallDb database. It answers the
 * recorder screens' queries by number type, number, phone status, file path and upload state.
 * Upload progress lives in the isupload column: 2 means queued (set by updateToUpload, read by
 * selectToUpload), and 1 means uploaded with uploaddate stamped (set by updateUploadedData,
 * counted by selectUploadedCount). The path-based updates load the matching rows, change one field
 * and save each row back. Each DbException is printed and swallowed, so list queries then give
 * null, flags give false and counts give 0.
 */
package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.LogUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordCallDb {
	private DbUtils db;
	private static RecordCallDb recordCallDb = null;
	private RecordCallDb() {
		db = DbUtils.create(EZCallApplication.getInstance(), "RecordCallDb", 1,
				new Upgrade());
	}
	/**
	 * The first call creates the instance and opens the database. Later calls reuse it.
	 */
	public static RecordCallDb get() {
		if (recordCallDb == null) {
			recordCallDb = new RecordCallDb();
		}
		return recordCallDb;
	}
	/**
	 * A null argument is ignored. save adds the object with no check for an existing row with the
	 * same number or path.
	 */
	public void addRecordCall(RecordCall recordCall) {
		if (recordCall != null) {
			try {
				db.save(recordCall);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rows come in whatever order the database returns them. The other list queries sort by
	 * starttime descending.
	 */
	public List<RecordCall> selectRecordCallAll() {
		List<RecordCall> list = null;
		try {
			list = db.findAll(RecordCall.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns only rows whose numbertype equals type, with the latest start time first.
	 */
	public List<RecordCall> selectRecording(int type) {
		List<RecordCall> list = null;
		try {
			list = db.findAll(Selector.from(RecordCall.class)
					.where("numbertype", "=", type).orderBy("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Groups the numbertype 101 rows by number, so each distinct number appears once as a DbModel,
	 * sorted by name ascending. Which row's other columns a group carries is left to SQLite.
	 * ContactRecordFragment reads only the number column.
	 */
	public List<DbModel> selectRecordingByContact() {
		List<DbModel> list = null;
		try {
			list = db.findDbModelAll(Selector.from(RecordCall.class)
					.where("numbertype", "=", 101)
					.groupBy("number")
					.orderBy("name"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * numbertype is fixed at 100 here; the type argument filters phonestatus only.
	 */
	public List<RecordCall> selectRecordingStatus(int type) {
		List<RecordCall> list = null;
		try {
			list = db.findAll(Selector.from(RecordCall.class)
					.where("numbertype", "=", 100)
					.and("phonestatus", "=",type)
					.orderBy("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Removes every row whose filepath equals path. A path with no row deletes nothing.
	 */
	public void deleteDataByPath(String path) {
		try {
			db.delete(RecordCall.class,
					WhereBuilder.b("filepath", "=", path));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets isupload to 2 on every row with this file path. selectToUpload()
	 * returns the rows in that state.
	 */
	public void updateToUpload(String path) {
		try {
			List<RecordCall> list = db.findAll(Selector.from(RecordCall.class)
					.where("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(2);
					db.saveOrUpdate(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes whatever value the caller gives. For example, passing 0 stops that row from counting
	 * in selectIsUploadedOrIng and selectIsUploaded. A path with no row changes nothing.
	 */
	public void updateUploadStatus(String path,int uploadStatus) {
		try {
			List<RecordCall> list = db.findAll(Selector.from(RecordCall.class)
					.where("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(uploadStatus);
					if (LogUtil.enabled) {
						LogUtil.log("wbb","修改未上传状态");
					}
					db.saveOrUpdate(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every row sharing the path gets the same remark. A path with no row changes nothing.
	 */
	public void updateRemarkData(String path,String remark) {
		try {
			List<RecordCall> list = db.findAll(Selector.from(RecordCall.class)
					.where("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setRemark(remark);
					db.saveOrUpdate(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void updateUploadedData(String path) {
		// The stamp is today's date as yyyy-MM-dd text with zero-padded month and day.
		// selectUploadedCount compares it as an exact string, so callers must pass that same form.
		// Locale.ENGLISH keeps the digits in Western form whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String datetime = sdf.format(new Date());
		try {
			List<RecordCall> list = db.findAll(Selector.from(RecordCall.class)
					.where("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(1);// 设置为已经上传状态
					recordCall.setUploaddate(datetime);
					db.saveOrUpdate(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when some row for this number has isupload 1. A null number returns false without
	 * querying.
	 */
	public boolean selectIsUploaded(String number) {
		boolean isUploaded = false;
		try {
			if (number != null) {
				RecordCall recordCall = db.findFirst(Selector.from(RecordCall.class)
						.where("number", "=", number).and("isupload", "=",1));
				if (recordCall != null) {
					isUploaded = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isUploaded;
	}
	/**
	 * Takes the name from the first matching row, with no ordering applied. Returns null when no
	 * row matches or on error.
	 */
	public String selectNameByNumber(String number) {
		String name = null;
		try {
			RecordCall recordCall = db.findFirst(Selector.from(RecordCall.class)
					.where("number", "=", number));
			if (recordCall != null) {
				name = recordCall.getName();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;
	}
	/**
	 * True when a row for the number is uploaded (isupload 1) or waiting to be uploaded (2).
	 */
	public boolean selectIsUploadedOrIng(String number) {
		boolean isUploaded = false;
		try {
			if (number != null) {
				RecordCall recordCall = db.findFirst(Selector.from(RecordCall.class)
						.where("number", "=", number)
						.and("isupload", "!=",0));
				if (recordCall != null) {
					isUploaded = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isUploaded;
	}
	/**
	 * Counts by loading every matching row and taking the list size. A null number or an error
	 * gives 0.
	 */
	public int selectContactCount(String number) {
		int count = 0;
		try {
			if (number != null) {
				List<RecordCall> list = db.findAll(Selector.from(RecordCall.class)
						.where("number", "=", number));
				if (list != null) {
					count = list.size();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}
	public List<RecordCall> selectDataByNumber(String number) {
		List<RecordCall> list = null;
		try {
			list = db.findAll(Selector.from(RecordCall.class)
					.where("number", "=", number).orderBy("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Returns the rows left at 2 by updateToUpload, with no ordering applied.
	 */
	public List<RecordCall> selectToUpload() {
		List<RecordCall> list = null;
		try {
			list = db.findAll(Selector.from(RecordCall.class)
					.where("isupload", "=", 2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same as the one-argument form, with an extra phonestatus filter. Latest start time comes
	 * first.
	 */
	public List<RecordCall> selectDataByNumber(String number,int phoneStatus) {
		List<RecordCall> list = null;
		try {
			list = db.findAll(Selector.from(RecordCall.class)
					.where("number", "=", number)
					.and("phonestatus", "=",phoneStatus)
					.orderBy("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Counts rows uploaded on the given date, compared as text against the yyyy-MM-dd stamp. A
	 * null date gives 0.
	 */
	public int selectUploadedCount(String date) {
		int count = 0;
		try {
			if (date != null) {
				List<RecordCall> list = db
						.findAll(Selector.from(RecordCall.class)
								.where("uploaddate", "=", date)
								.and("isupload", "=",1));
				if (list != null) {
					count = list.size();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	private class Upgrade implements DbUtils.DbUpgradeListener {
		@Override
		public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

		}
	}
}
