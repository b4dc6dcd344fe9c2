package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Singleton over the "RecorderConfigurationDb" database at version 1, with an empty upgrade hook.
 */
public class RecorderConfigurationDb {
	private DbUtils db;
	private static RecorderConfigurationDb configurationDb = null;

	private RecorderConfigurationDb() {
		db = DbUtils.create(EZCallApplication.getInstance(), "RecorderConfigurationDb", 1,
				new Upgrade());
	}

	public static RecorderConfigurationDb get() {
		if (configurationDb == null) {
			configurationDb = new RecorderConfigurationDb();
		}
		return configurationDb;
	}
	/**
	 * A null list is ignored.
	 */
	public void addAudioSourceInfo(List<AudioSourceInfo> list) {
		if (list != null) {
			try {
				db.saveOrUpdateAll(list);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public List<AudioSourceInfo> selectConfigurationAll() {
		List<AudioSourceInfo> list = null;
		try {
			list = db.findAll(AudioSourceInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 没有事物
	 */
	public synchronized boolean updateDataByName(String name) {
		// Finds the row whose showname equals name, clears isselected on every selected row, then
		// sets it on that row, so at most one row ends up selected. A name with no row changes
		// nothing and returns false. Each step is saved separately, so a DbException after the
		// clearing loop leaves no row selected and returns false. Two calls run one after the
		// other.
		boolean update = false;
		try {
			AudioSourceInfo infoThis = db.findFirst(Selector
					.from(AudioSourceInfo.class)
					.where("showname", "=", name));
			if (infoThis == null) {
				return false;
			}
			List<AudioSourceInfo> list = db.findAll(Selector.from(AudioSourceInfo.class)
					.where("isselected", "=", true));
			for (AudioSourceInfo info : list) {
				info.setIsselected(false);
				db.saveOrUpdate(info);
			}
			infoThis.setIsselected(true);
			db.saveOrUpdate(infoThis);
			update = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return update;
	}

	private class Upgrade implements DbUtils.DbUpgradeListener {
		@Override
		public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
		}
	}

}
