package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.a_2;
import com.lidroid.xutils.db.sqlite.e;
import com.lidroid.xutils.db.sqlite.h;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Singleton store for CustomRecord rows in the "CustomRecordDb" database at version 1. Its upgrade
 * hook does nothing.
 */
public class CustomRecordDb {
	private a_2 db;
	private static CustomRecordDb customRecordDb = null;

	private CustomRecordDb() {
		db = a_2.a(EZCallApplication.getInstance(), "CustomRecordDb", 1,
				new Upgrade());
	}

	public static CustomRecordDb get() {
		if (customRecordDb == null) {
			customRecordDb = new CustomRecordDb();
		}
		return customRecordDb;
	}

	/**
	 * Despite its name, isExist ends true only when no row for this phone was found and the add
	 * step raised no DbException. Null input, an existing phone or a failure all give false.
	 */
	public boolean addPhoneNumber(CustomRecord customRecord) {
		boolean isExist = false;
		try {
			if (customRecord != null) {
				CustomRecord customRecord1 = db.a(e.a(CustomRecord.class)
						.a("phone", "=", customRecord.getPhone()));
				if (customRecord1 == null) {
					db.a(customRecord);
					isExist = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isExist;
	}
	public void deleteData(String phone) {
		try {
			h whereBuilder = h.a();
			whereBuilder.b("phone", "=", phone);
			db.a(CustomRecord.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when a row for the phone exists and its type is 0. Any other type, no row, or a
	 * DbException gives false.
	 */
	public boolean isExist(String phone) {
		try {
			CustomRecord customRecord = db.a(e.a(CustomRecord.class)
					.a("phone", "=", phone));
			if (customRecord != null && customRecord.getType() == 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns null, not an empty list, when a DbException is caught.
	 */
	public List<CustomRecord> seleteAllData(int type) {
		List<CustomRecord> list = null;
		try {
			list = db.b(e.a(CustomRecord.class)
					.a("type", "=", type).a("id",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	private class Upgrade implements a_2.b {

		@Override
		public void onUpgrade(a_2 dbUtils, int oldVersion, int newVersion) {

		}

	}
}
