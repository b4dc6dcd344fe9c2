package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.RecordCall;
import com.jalnotia.callerid.main.EZCallApplication;
import com.jalnotia.callerid.util.LogE;
import com.lidroid.xutils.a_2;
import com.lidroid.xutils.db.c.c;
import com.lidroid.xutils.db.sqlite.e;
import com.lidroid.xutils.db.sqlite.h;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Singleton over the "RecordCallDb" database at version 1, with an empty upgrade hook. Every
 * method logs and swallows DbException, so list queries return null on failure and counts return
 * 0.
 */
public class RecordCallDb {
	private a_2 db;
	private static RecordCallDb recordCallDb = null;
	private RecordCallDb() {
		db = a_2.a(EZCallApplication.getInstance(), "RecordCallDb", 1,
				new Upgrade());
	}
	public static RecordCallDb get() {
		if (recordCallDb == null) {
			recordCallDb = new RecordCallDb();
		}
		return recordCallDb;
	}
	public void addAudioSourceInfo(RecordCall recordCall) {
		if (recordCall != null) {
			try {
				db.b(recordCall);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public List<RecordCall> selectRecordCallAll() {
		List<RecordCall> list = null;
		try {
			list = db.b(RecordCall.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<RecordCall> selectRecording(int type) {
		List<RecordCall> list = null;
		try {
			list = db.b(e.a(RecordCall.class)
					.a("numbertype", "=", type).a("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Only rows with numbertype 101 are considered. ContactRecordFragment reads the "number" value
	 * from each returned entry.
	 */
	public List<c> selectRecordingByContact() {
		List<c> list = null;
		try {
			list = db.a(e.a(RecordCall.class)
					.a("numbertype", "=", 101)
					.a("number")
					.a("name"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<RecordCall> selectRecordingStatus(int type) {
		List<RecordCall> list = null;
		try {
			list = db.b(e.a(RecordCall.class)
					.a("numbertype", "=", 100)
					.b("phonestatus", "=",type)
					.a("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public void deleteDateByPath(String path) {
		try {
			db.a(RecordCall.class,
					h.a("filepath", "=", path));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sets isupload to 2 on every row with this file path. The no-argument selectIsUploaded()
	 * returns the rows in that state.
	 */
	public void updateToUpload(String path) {
		try {
			List<RecordCall> list = db.b(e.a(RecordCall.class)
					.a("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(2);
					db.a(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as updateToUpload, but the caller chooses the isupload value.
	 */
	public void updateUploadStatus(String path,int uploadStatus) {
		try {
			List<RecordCall> list = db.b(e.a(RecordCall.class)
					.a("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(uploadStatus);
					if (LogE.isLog) {
						LogE.e("wbb","修改未上传状态");
					}
					db.a(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public void updateRemarkData(String path,String remark) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String datetime = sdf.format(new Date());
		try {
			List<RecordCall> list = db.b(e.a(RecordCall.class)
					.a("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setRemark(remark);
					db.a(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Marks every row for the path with isupload 1 and stamps today's date as yyyy-MM-dd in the
	 * English locale. selectUploadedCount compares against this same format.
	 */
	public void updateUploadedData(String path) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		String datetime = sdf.format(new Date());
		try {
			List<RecordCall> list = db.b(e.a(RecordCall.class)
					.a("filepath", "=", path));
			if (list != null && list.size() > 0) {
				for (RecordCall recordCall : list) {
					recordCall.setIsupload(1);// 设置为已经上传状态
					recordCall.setUploaddate(datetime);
					db.a(recordCall);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A null number returns false without running a query.
	 */
	public boolean selectIsUploaded(String number) {
		boolean isUploaded = false;
		try {
			if (number != null) {
				RecordCall recordCall = db.a(e.a(RecordCall.class)
						.a("number", "=", number).b("isupload", "=",1));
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
	 * Returns the name of a matching row, or null when nothing matches or the query fails.
	 */
	public String selectNmaeByNumber(String number) {
		String name = null;
		try {
			RecordCall recordCall = db.a(e.a(RecordCall.class)
					.a("number", "=", number));
			if (recordCall != null) {
				name = recordCall.getName();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return name;
	}
	public boolean selectIsUploadedOrIng(String number) {
		boolean isUploaded = false;
		try {
			if (number != null) {
				RecordCall recordCall = db.a(e.a(RecordCall.class)
						.a("number", "=", number)
						.b("isupload", "=",1)
						.b("isupload", "=",2));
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
	 * Counts by loading all matching rows. A null number, no match or a DbException gives 0.
	 */
	public int selectContactCount(String number) {
		int count = 0;
		try {
			if (number != null) {
				List<RecordCall> list = db.b(e.a(RecordCall.class)
						.a("number", "=", number));
				if (list != null) {
					count = list.size();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}
	public List<RecordCall> selectDateByNumber(String number) {
		List<RecordCall> list = null;
		try {
			list = db.b(e.a(RecordCall.class)
					.a("number", "=", number).a("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List<RecordCall> selectIsUploaded() {
		List<RecordCall> list = null;
		try {
			list = db.b(e.a(RecordCall.class)
					.a("isupload", "=", 2));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Same as the single-argument overload, with phonestatus also given.
	 */
	public List<RecordCall> selectDateByNumber(String number,int phoneStatus) {
		List<RecordCall> list = null;
		try {
			list = db.b(e.a(RecordCall.class)
					.a("number", "=", number)
					.b("phonestatus", "=",phoneStatus)
					.a("starttime",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Only dates in the yyyy-MM-dd form written by updateUploadedData can match. A null date gives
	 * 0.
	 */
	public int selectUploadedCount(String date) {
		int count = 0;
		try {
			if (date != null) {
				List<RecordCall> list = db
						.b(e.a(RecordCall.class)
								.a("uploaddate", "=", date)
								.b("isupload", "=",1));
				if (list != null) {
					count = list.size();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	private class Upgrade implements a_2.b {
		@Override
		public void onUpgrade(a_2 dbUtils, int oldVersion, int newVersion) {

		}
	}
}
