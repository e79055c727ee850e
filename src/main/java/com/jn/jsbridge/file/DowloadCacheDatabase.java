package com.jn.jsbridge.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页资源缓存的记录（lightcache.db）
 */
public class DowloadCacheDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "CacheFile";
	/**
	 * 86,400,000 ms. As a long, days * DAY is computed in long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	public DowloadCacheDatabase(Context context) {
		super(context, "lightcache.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the key, so each address has at most one record.
		db.execSQL("create table if not exists " + TABLE + "(url text primary key, fileName text, time integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every record.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	public synchronized void insertOrUpdate(CacheFile file) {
		ContentValues values = new ContentValues();
		values.put("url", file.getUrl());
		values.put("fileName", file.getFileName());
		values.put("time", file.getTime());
		// CONFLICT_REPLACE overwrites the record of an existing url.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Column order must match the select lists: url, fileName, time.
	 */
	private static CacheFile read(Cursor cursor) {
		CacheFile file = new CacheFile();
		file.setUrl(cursor.getString(0));
		file.setFileName(cursor.getString(1));
		file.setTime(cursor.getLong(2));
		return file;
	}

	public synchronized CacheFile getCacheFile(String url) {
		Cursor cursor = getReadableDatabase().rawQuery("select url, fileName, time from " + TABLE + " where url = ?", new String[] { url });
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	/** 缓存时间早于 days 天前的记录 */
	public synchronized List<CacheFile> getLastModifyTime(int days) {
		List<CacheFile> list = new ArrayList<CacheFile>();
		Cursor cursor = getReadableDatabase().rawQuery("select url, fileName, time from " + TABLE + " where time < ?",
				new String[] { String.valueOf(System.currentTimeMillis() - days * DAY) });
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** 删除本地文件已不在的记录 */
	public synchronized void delete() {
		// days = -1 puts the cutoff one day ahead, so this reads every record stamped before then.
		List<CacheFile> all = getLastModifyTime(-1);
		for (CacheFile file : all) {
			// A null file name counts as a missing file.
			if (file.getFileName() == null || !new File(file.getFileName()).exists()) {
				getWritableDatabase().delete(TABLE, "url = ?", new String[] { file.getUrl() });
			}
		}
	}
}
