/*
 * Wraps the DatabaseHelper instance obtained for a Context so callers can create the initial
 * tables and close the database.
 */
package com.soldanix.util;

import android.content.Context;

/**
 * 数据库操作类
 * 
 */
public class DataBaseUtil {
	public static final String TAG = "DataBaseUtil";
	private DatabaseHelper dbHelper;

	public DataBaseUtil(Context _context) {
		dbHelper = DatabaseHelper.getInstance(_context);
	}

	public void initDataBase() {
		dbHelper.initCreateTable();
	}

	/**
	 * 关闭数据库的链接
	 */
	public void Close() {
		dbHelper.close();
	}
}
