/*
 * Shares one SQLite helper for web.db at version 1, built on the application context. The user
 * table is created with IF NOT EXISTS, both in onCreate and through initCreateTable(), so calling
 * it again on an existing database changes nothing.
 */
package com.soldanix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类(单例)
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "web.db";
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Holding the application context, not the caller's, keeps a passed-in activity from
			// being held by the shared instance.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		initCreateTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 创建用户表
	 */
	public void initCreateTable() {
		initCreateTable(getWritableDatabase());
	}

	private void initCreateTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Constant.USER_TABLE_NAME + " (" + Constant.USER_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + Constant.USER_CALLER + " TEXT, " + Constant.USER_PWD + " TEXT)");
	}
}
