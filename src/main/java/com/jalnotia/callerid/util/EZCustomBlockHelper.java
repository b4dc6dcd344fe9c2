/*
 * Opens the SQLite database "block.db", whose customblock table stores numbers with an integer
 * type. The table is built from the public column-name fields, so changes to those fields are seen
 * only by databases that have not yet been created.
 */
package com.jalnotia.callerid.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EZCustomBlockHelper extends SQLiteOpenHelper {
	public static String DB_NAME = "block.db";
	public static String TABLE_NAME = "customblock";
	public static String ID = "_id";
	public static String TYPE = "type";
	public static String NUMBER = "number";
	public static int VERSION = 1;
	
	/**
	 * The caller picks the file name, factory and version here, but onCreate still creates the
	 * customblock table inside that file.
	 */
	public EZCustomBlockHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public EZCustomBlockHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// The result is "create table customblock (_id Integer primary key, number text,type
		// Integer)". The _id column aliases the rowid, so inserts without it get a new id.
		sb.append("create table ").append(TABLE_NAME)
				.append(" (")
				.append(ID).append(" Integer primary key, ")
				.append(NUMBER).append(" text,")
				.append(TYPE).append(" Integer)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
