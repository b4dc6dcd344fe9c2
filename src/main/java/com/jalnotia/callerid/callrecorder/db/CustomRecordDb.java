/*
 * Stores CustomRecord rows keyed by phone in a DbUtils database named CustomRecordDb, version 1,
 * reached through one lazily created instance. Callers add, delete and look up rows by phone, and
 * list rows by type. Every DbException is printed and swallowed, so a failure shows up as false,
 * null or no change rather than as a thrown exception.
 */
package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.CustomRecord;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class CustomRecordDb {
	private DbUtils db;
	private static CustomRecordDb customRecordDb = null;

	private CustomRecordDb() {
		db = DbUtils.create(EZCallApplication.getInstance(), "CustomRecordDb", 1,
				new Upgrade());
	}

	/**
	 * The first call creates the instance, and with it the database. Later calls return that same
	 * object.
	 */
	public static CustomRecordDb get() {
		if (customRecordDb == null) {
			customRecordDb = new CustomRecordDb();
		}
		return customRecordDb;
	}

	/**
	 * Returns true only when no row for this phone was found and the add
	 * step raised no DbException. Null input, an existing phone or a failure all give false.
	 */
	public boolean addPhoneNumber(CustomRecord customRecord) {
		boolean added = false;
		try {
			if (customRecord != null) {
				CustomRecord existing = db.findFirst(Selector.from(CustomRecord.class)
						.where("phone", "=", customRecord.getPhone()));
				if (existing == null) {
					db.saveOrUpdate(customRecord);
					added = true;
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return added;
	}
	public void deleteData(String phone) {
		try {
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.append("phone", "=", phone);
			db.delete(CustomRecord.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public boolean isExist(String phone) {
		try {
			CustomRecord customRecord = db.findFirst(Selector.from(CustomRecord.class)
					.where("phone", "=", phone));
			// A row counts only when its type is 0. A row with any other type, no row at all, or a
			// DbException all give false.
			if (customRecord != null && customRecord.getType() == 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * The true flag on orderBy sorts descending, so the highest id comes first. On a DbException
	 * this returns null, not an empty list.
	 */
	public List<CustomRecord> selectAllData(int type) {
		List<CustomRecord> list = null;
		try {
			list = db.findAll(Selector.from(CustomRecord.class)
					.where("type", "=", type).orderBy("id",true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The listener body is empty, so no migration step runs when the version number changes.
	 */
	private class Upgrade implements DbUtils.DbUpgradeListener {

		@Override
		public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {

		}

	}
}
