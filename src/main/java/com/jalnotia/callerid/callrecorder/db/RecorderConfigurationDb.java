package com.jalnotia.callerid.callrecorder.db;

import com.jalnotia.callerid.callrecorder.model.AudioSourceInfo;
import com.jalnotia.callerid.main.EZCallApplication;
import com.lidroid.xutils.a_2;
import com.lidroid.xutils.db.sqlite.e;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Singleton over the "RecorderConfigurationDb" database at version 1, with an empty upgrade hook.
 */
public class RecorderConfigurationDb {
	private a_2 db;
	private static RecorderConfigurationDb configurationDb = null;

	private RecorderConfigurationDb() {
		db = a_2.a(EZCallApplication.getInstance(), "RecorderConfigurationDb", 1,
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
				db.a(list);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	public List<AudioSourceInfo> selectConfigurationAll() {
		List<AudioSourceInfo> list = null;
		try {
			list = db.b(AudioSourceInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 没有事物
	 */
	public boolean updateDateByName(String name) {
		// Clears isselected on every selected row, then sets it on the row whose showname equals
		// name, so at most one row ends up selected. Each step is saved separately, so a
		// DbException after the clearing loop leaves no row selected and returns false.
		boolean update = false;
		try {
			List<AudioSourceInfo> list = db.b(e.a(AudioSourceInfo.class)
					.a("isselected", "=", true));
			for (AudioSourceInfo info : list) {
				info.setIsselected(false);
				db.a(info);
			}
			AudioSourceInfo infoThis = db.a(e
					.a(AudioSourceInfo.class)
					.a("showname", "=", name));
			infoThis.setIsselected(true);
			db.a(infoThis);
			update = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return update;
	}

	private class Upgrade implements a_2.b {
		@Override
		public void onUpgrade(a_2 dbUtils, int oldVersion, int newVersion) {
		}
	}

}
