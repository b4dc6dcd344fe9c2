/*
 * Keeps an SQLite database named "comment" whose single table of the same name maps an integer id
 * to an integer state. The table is created on the first open, and version changes leave it
 * untouched.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EZCommentHelper extends SQLiteOpenHelper{
	public static final String TB_NAME = "comment";
	public static final int TB_VERSION = 1;
	
	public EZCommentHelper(Context context)
	{
		super(context, TB_NAME, null, TB_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id column is an INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and gets one
		// assigned when an insert omits it.
		String sql = "create table " + TB_NAME + " (id integer primary key, state integer)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
