package com.alritro.meap.core.util.db;

import android.content.Context;

/**
 * 一个数据库文件的连接：各调用借用同一个连接（Android 的 SQLiteDatabase 可多线程共用），用完归还
 */
public class NSMeapSQLiteDatabasePool {

	private final Context context;
	private final NSMeapSQLiteDatabase.NSMeapDBParams params;
	private NSMeapSQLiteDatabase database;

	public NSMeapSQLiteDatabasePool(Context context, NSMeapSQLiteDatabase.NSMeapDBParams params) {
		this.context = context;
		this.params = params;
	}

	/**
	 * Reopens when there is no cached connection or testSQLiteDatabase reports it unusable. Every
	 * caller gets the same shared instance.
	 */
	public synchronized NSMeapSQLiteDatabase getSQLiteDatabase() {
		if (database == null || !database.testSQLiteDatabase()) {
			database = new NSMeapSQLiteDatabase(context, params);
		}
		return database;
	}

	/**
	 * Does nothing: the connection stays cached for later callers, and only closeSQLiteDatabase
	 * closes it.
	 */
	public void releaseSQLiteDatabase(NSMeapSQLiteDatabase database) {
		// 共用连接，归还时不关闭
	}

	/** 重新打开连接 */
	public synchronized void refreshSQLiteDatabase() {
		// Close first so that the following get sees null and opens a new connection.
		closeSQLiteDatabase();
		getSQLiteDatabase();
	}

	public synchronized void closeSQLiteDatabase() {
		if (database != null) {
			database.close();
			// Cleared so the next get opens a new connection instead of returning the closed one.
			database = null;
		}
	}
}
