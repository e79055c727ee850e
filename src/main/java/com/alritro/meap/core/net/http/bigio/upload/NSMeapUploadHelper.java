package com.alritro.meap.core.net.http.bigio.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传记录数据库（目录下的 breakupload.db），每个目录一个实例
 */
public class NSMeapUploadHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "breakupload.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "UploadInfo";
	/**
	 * One helper per directory string. The same directory written two different ways gets two
	 * helpers on one file.
	 */
	private static final Map<String, NSMeapUploadHelper> INSTANCES = new HashMap<String, NSMeapUploadHelper>();

	private NSMeapUploadHelper(Context context, String dbFile) {
		super(context, dbFile, null, DATABASE_VERSION);
	}

	public static NSMeapUploadHelper getInstance(Context context) {
		return getInstance(context, null);
	}

	/** dbPath 为空时用默认数据库目录 */
	public static synchronized NSMeapUploadHelper getInstance(Context context, String dbPath) {
		// A null or empty dbPath falls back to the default database directory. The directory is
		// created before SQLiteOpenHelper opens the file in it.
		String dir = TextUtils.isEmpty(dbPath) ? FilePathUtil.getDefaultDataBasePath(context) : dbPath;
		new File(dir).mkdirs();
		// Keyed by directory, not by Context, so the Context of the first caller is the one the
		// helper keeps.
		NSMeapUploadHelper helper = INSTANCES.get(dir);
		if (helper == null) {
			helper = new NSMeapUploadHelper(context, dir + "/" + DATABASE_NAME);
			INSTANCES.put(dir, helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists " + TABLE + "(m_fileid varchar(64) primary key, m_filename varchar(100), m_filepath varchar(200),"
				+ "m_token varchar(100), m_serverhost varchar(200), m_filesize INTEGER, m_progress INTEGER, m_state INTEGER, m_rev varchar(200), m_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, and every saved resume record is lost.
		db.execSQL("drop table if exists " + TABLE);
		onCreate(db);
	}

	private static ContentValues values(NSMeapUploadBean bean) {
		ContentValues values = new ContentValues();
		values.put("m_fileid", bean.getFileID());
		values.put("m_filename", bean.getFileName());
		values.put("m_filepath", bean.getFilePath());
		values.put("m_token", bean.getToken());
		values.put("m_serverhost", bean.getServerHost());
		values.put("m_filesize", bean.getFileSize());
		values.put("m_progress", bean.getProgress());
		values.put("m_state", bean.getState());
		values.put("m_rev", bean.getRev());
		values.put("m_time", bean.getTime());
		return values;
	}

	/**
	 * Indexes follow the column order in COLUMNS. Reordering that string breaks this reader.
	 */
	private static NSMeapUploadBean read(Cursor cursor) {
		NSMeapUploadBean bean = new NSMeapUploadBean(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
				cursor.getInt(5), cursor.getInt(7), cursor.getString(8), cursor.getLong(9));
		bean.setFileID(cursor.getString(0));
		bean.setProgress(cursor.getInt(6));
		return bean;
	}

	private static final String COLUMNS = "m_fileid, m_filename, m_filepath, m_token, m_serverhost, m_filesize, m_progress, m_state, m_rev, m_time";

	public synchronized void insert(NSMeapUploadBean bean) {
		// CONFLICT_REPLACE means inserting a fileID that is already present overwrites that row
		// instead of failing.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values(bean), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void updataUploadBean(NSMeapUploadBean bean) {
		// Only changes a row that already exists. An unknown fileID changes nothing and adds no
		// row.
		getWritableDatabase().update(TABLE, values(bean), "m_fileid = ?", new String[] { bean.getFileID() });
	}

	public synchronized NSMeapUploadBean getUploadBeanByFileID(String fileID) {
		Cursor cursor = getReadableDatabase().rawQuery("select " + COLUMNS + " from " + TABLE + " where m_fileid = ?", new String[] { fileID });
		try {
			return cursor.moveToFirst() ? read(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized List<NSMeapUploadBean> getAllUploadBean() {
		List<NSMeapUploadBean> list = new ArrayList<NSMeapUploadBean>();
		// Oldest record first, by m_time.
		Cursor cursor = getReadableDatabase().rawQuery("select " + COLUMNS + " from " + TABLE + " order by m_time", null);
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized void deleteUploadByfileID(String fileID) {
		getWritableDatabase().delete(TABLE, "m_fileid = ?", new String[] { fileID });
	}
}
