package com.alritro.meap.core.util.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 按数据库文件名取连接池（每个文件一个）
 */
public final class NSMeapSqLiteDataBasePoolFactory {

	/** SDK 自己的数据库（响应缓存等） */
	public static final String DEFAULT_DB = "nsmeap.db";

	private static final Map<String, NSMeapSQLiteDatabasePool> POOLS = new HashMap<String, NSMeapSQLiteDatabasePool>();

	private NSMeapSqLiteDataBasePoolFactory() {
	}

	public static NSMeapSQLiteDatabasePool getInstance(Context context) {
		return getInstance(context, new NSMeapSQLiteDatabase.NSMeapDBParams(DEFAULT_DB, 1), true);
	}

	/**
	 * There is one pool per dbName for the whole process. Once it exists, later params for the
	 * same name are not used.
	 */
	public static synchronized NSMeapSQLiteDatabasePool getInstance(Context context, NSMeapSQLiteDatabase.NSMeapDBParams params, boolean isWrite) {
		NSMeapSQLiteDatabasePool pool = POOLS.get(params.dbName);
		if (pool == null) {
			// The static map outlives activities, so it keeps the application context when one
			// exists.
			pool = new NSMeapSQLiteDatabasePool(context.getApplicationContext() == null ? context : context.getApplicationContext(), params);
			POOLS.put(params.dbName, pool);
		}
		return pool;
	}
}
