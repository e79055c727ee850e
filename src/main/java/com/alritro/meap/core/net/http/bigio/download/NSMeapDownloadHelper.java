/*
 * Keeps a SQLite record of resumable large-file downloads, one database per directory, with rows
 * in a DownloadInfo table keyed by URL. getInstance chooses the directory (the given path, or the
 * default database path when it is empty), creates it, and sets the static DB_NAME before
 * constructing, because the constructor reads that field. It also caches one helper per directory
 * in mMap. The instance methods open the database through getWritableDatabase and run
 * parameterized SQL that matches on m_url. Most of them print exceptions and swallow them, so
 * callers see 0, null, false or an empty list instead.
 */
package com.alritro.meap.core.net.http.bigio.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大文件断点下载的帮助类
 * 下载数据库的信息帮助类
 */
public class NSMeapDownloadHelper extends SQLiteOpenHelper {
    /**
     * Last helper handed out by getInstance; it is overwritten on every call, whether the helper
     * is new or cached.
     */
    private static NSMeapDownloadHelper mInstance;
    private static final String DATABASE_NAME = "breakdownload.db";// 数据库名字
    /**
     * Full database file path passed to the SQLiteOpenHelper constructor; getInstance rebuilds it
     * on every call.
     */
    private static String DB_NAME = "";
    /**
     * Directory that holds the database; it is also the key into mMap.
     */
    private static String DB_FILE = null;
    private static final int DATABASE_VERSION = 1;

    /**
     * Cache of helpers by directory, so repeated calls for one directory share a single helper and
     * its open database. An empty filePath and the default path resolve to the same key.
     */
    private static Map<String, NSMeapDownloadHelper> mMap = new HashMap<String, NSMeapDownloadHelper>();

    /**
     * Private, and it reads the static DB_NAME when it runs, so it must only be reached through
     * getInstance after DB_NAME has been assigned.
     */
    private NSMeapDownloadHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public static NSMeapDownloadHelper getInstance(Context context, String filePath) {

        // Both static fields are reassigned here on every call, before the cache is consulted.
        DB_NAME = "";
        if (TextUtils.isEmpty(filePath)) {
            DB_FILE = FilePathUtil.getDefaultDataBasePath(context);
        } else {
            DB_FILE = filePath;
        }

        if (DB_FILE != null) {
            File fileDB = new File(DB_FILE);

            // The directory is created first so that SQLite can create breakdownload.db inside it
            // when the database is first opened.
            if (!fileDB.exists()) {
                fileDB.mkdirs();
            }
        }
        // Example: filePath "/sdcard/app/db" gives DB_NAME "/sdcard/app/db/breakdownload.db" and
        // the cache key "/sdcard/app/db".
        DB_NAME = DB_FILE + "/" + DATABASE_NAME;
        if (!mMap.containsKey(DB_FILE)) {
            // mInstance is static and is reassigned on every call. The instance methods below
            // operate on this, so each helper keeps using its own directory's database even
            // after a call for another directory.
            mInstance = new NSMeapDownloadHelper(context);
            mMap.put(DB_FILE, mInstance);
        } else {
            mInstance = mMap.get(DB_FILE);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // m_url has no UNIQUE constraint, so one URL can have several rows. SQLite does not
        // enforce varchar lengths, so long URLs and paths are stored whole. m_time holds the long
        // supplied by the bean.
        String sql4DownloadInfo = "create table if not exists DownloadInfo(m_id integer primary key autoincrement,m_url varchar(10),m_allsize INTEGER,"
                + "m_progress INTEGER,m_state INTEGER,m_savepath varchar(100),m_unzippath varchar(100),"
                + "m_time TIMESTAMP (8))";

        db.execSQL(sql4DownloadInfo);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops the table and rebuilds it through onCreate, which discards all
        // saved download progress.
        db.execSQL("drop table if exists DownloadInfo");
        onCreate(db);

    }

    /**
     * 添加bean
     *
     * @param downLoadInfo
     */
    public void insertDownLoadInfo(NSMeapDownloadBean downLoadInfo) {
        // A null bean is ignored and nothing is inserted.
        if (downLoadInfo != null) {
            String url = downLoadInfo.getUrl();
            int allSize = downLoadInfo.getAllSize();
            double progress = downLoadInfo.getProgress();
            int state = downLoadInfo.getState();
            String saveName = downLoadInfo.getSavePath();
            String unZipPath = downLoadInfo.getUnZipPath();
            long time = downLoadInfo.getTime();
            try {
                // Nothing checks for an existing row with the same URL, so inserting twice adds a
                // second row. The by-URL readers below then return values from the last row the
                // cursor yields.
                String sql = "insert into DownloadInfo(m_url, m_allsize, m_progress,m_state,m_savepath,m_unzippath,m_time) values (?,?,?,?,?,?,?)";
                Object[] bindArgs = {url, allSize, progress, state, saveName, unZipPath, time};
                // The first getWritableDatabase call on a helper creates the file and runs
                // onCreate.
                getWritableDatabase().execSQL(sql, bindArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取所有任务
     *
     * @return
     */
    public List<NSMeapDownloadBean> getAllDownloadBean() {
        // The result is never null: when the query fails or finds no rows, an empty list is
        // returned.
        List<NSMeapDownloadBean> listTemp = new ArrayList<NSMeapDownloadBean>();
        Cursor cursor = null;
        String sql = "SELECT * FROM DownloadInfo";
        try {
            cursor = getWritableDatabase().rawQuery(sql, null);
            if (cursor != null) {
                // Every row becomes a new bean, and m_progress is read back with getInt.
                while (cursor.moveToNext()) {
                    NSMeapDownloadBean dbean = new NSMeapDownloadBean();
                    dbean.setUrl(cursor.getString(cursor
                            .getColumnIndex("m_url")));
                    dbean.setAllSize(cursor.getInt(cursor
                            .getColumnIndex("m_allsize")));
                    dbean.setProgress(cursor.getInt(cursor
                            .getColumnIndex("m_progress")));
                    dbean.setState(cursor.getInt(cursor
                            .getColumnIndex("m_state")));
                    dbean.setSavePath(cursor.getString(cursor
                            .getColumnIndex("m_savepath")));
                    dbean.setUnZipPath(cursor.getString(cursor
                            .getColumnIndex("m_unzippath")));
                    dbean.setTime(cursor.getLong(cursor
                            .getColumnIndex("m_time")));
                    listTemp.add(dbean);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on both the success path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return listTemp;
    }

    /**
     * 通过url获取文件的总大小
     *
     * @param url
     * @return
     */
    public long getDownLoadAllSizeByUrl(String url) {
        // Stays 0 when no row matches or the query throws.
        long allSize = 0;
        String sql = "SELECT m_allsize FROM DownloadInfo WHERE m_url = ?";
        String[] params = {url};
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, params);
            if (cursor == null) {
                return 0;
            }
            // When several rows share the URL, each iteration overwrites the value, so the last
            // row wins. m_allsize is read as an int and widened to long.
            while (cursor.moveToNext()) {
                allSize = cursor.getInt(cursor.getColumnIndex("m_allsize"));
            }
            return allSize;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allSize;
    }

    /**
     * 通过url获取文件的保存路径
     *
     * @param url
     * @return
     */
    public String getSavePathByUrl(String url) {
        // Stays null when no row matches the URL or the query fails.
        String name = null;
        String sql = "SELECT m_savepath FROM DownloadInfo WHERE m_url = ?";
        String[] params = {url};
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, params);
            if (cursor == null) {
                return null;
            }
            // The last matching row wins when the URL has duplicates.
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("m_savepath"));
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * 通过url获取文件的解压路径
     *
     * @param url
     * @return
     */
    public String getUnzipPathByUrl(String url) {
        // Stays null when no row matches the URL or the query fails.
        String path = null;
        String sql = "SELECT m_unzippath FROM DownloadInfo WHERE m_url = ?";
        String[] params = {url};
        Cursor cursor = null;
        try {
            cursor = getWritableDatabase().rawQuery(sql, params);
            if (cursor == null) {
                return null;
            }
            // The last matching row wins when the URL has duplicates.
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex("m_unzippath"));
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 更新实体
     *
     * @param downLoadInfo
     * @return
     */
    public boolean updataDownloadBean(NSMeapDownloadBean downLoadInfo) {
        // This result reports only whether execSQL threw. An update that matches no row still
        // returns true, because execSQL gives no row count.
        boolean updateSuccess = true;
        // The bean is read outside the try, so a null bean throws NullPointerException here
        // instead of returning false.
        String url = downLoadInfo.getUrl();
        int allSize = downLoadInfo.getAllSize();
        int progress = downLoadInfo.getProgress();
        int state = downLoadInfo.getState();
        long time = downLoadInfo.getTime();
        try {
            // Only size, progress, state and time are rewritten, on every row with this URL. The
            // save and unzip paths keep their inserted values.
            String sql = "update DownloadInfo set m_allsize = ?,m_progress = ?,m_state = ?,m_time = ? where m_url = ?";
            Object[] bindArgs = {allSize, progress, state, time, url};
            getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
            updateSuccess = false;
        }
        return updateSuccess;
    }

    public void updataDownloadStateByUrl(int state, String url) {
        try {
            // Changes only m_state, for every row whose m_url matches. Errors are printed and
            // dropped.
            String sql = "update DownloadInfo set m_state = ? where m_url = ?";
            Object[] bindArgs = {state, url};
            getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除实体
     *
     * @param url
     */
    public void deleteDownLoadBeanByUrl(String url, DatabaseCallBackInterface mBackInterface) {
        try {
            // Removes every row with this URL. Its delete statement is the same as the
            // single-argument overload's.
            String sql = "delete from DownloadInfo where m_url = ?";
            String[] params = {url};
            getWritableDatabase().execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteDownLoadBeanByUrl(String url) {
        try {
            // Removes every row with this URL. A URL with no rows is not an error.
            String sql = "delete from DownloadInfo where m_url = ?";
            String[] params = {url};
            getWritableDatabase().execSQL(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 通过url获取实体
     *
     * @param url
     * @return
     */
    public NSMeapDownloadBean getDownLoadBeanByUrl(String url) {
        // Logs the URL before the query runs.
        NSMeapLogger.d("getDownLoadBeanByUrl  >> select * from DownloadInfo where m_url = " + url);
        NSMeapDownloadBean info = null;
        String sql = "select * from DownloadInfo where m_url=?";
        String[] conditions = new String[]{url};
        try {
            Cursor cursor = getWritableDatabase().rawQuery(sql, conditions);
            if (cursor != null) {

                // Every matching row replaces info with a new bean, so the last row wins. When
                // nothing matches, null is returned.
                while (cursor.moveToNext()) {
                    info = new NSMeapDownloadBean();
                    info.setUrl(cursor.getString(cursor.getColumnIndex("m_url")));
                    info.setAllSize(cursor.getInt(cursor.getColumnIndex("m_allsize")));
                    info.setProgress(cursor.getInt(cursor.getColumnIndex("m_progress")));
                    info.setState(cursor.getInt(cursor.getColumnIndex("m_state")));
                    info.setSavePath(cursor.getString(cursor.getColumnIndex("m_savepath")));
                    info.setUnZipPath(cursor.getString(cursor.getColumnIndex("m_unzippath")));
                    info.setTime(cursor.getLong(cursor.getColumnIndex("m_time")));
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * 删除数据库的回调接口
     */
    public interface DatabaseCallBackInterface {
        /**
         * Takes no arguments and returns nothing, so it carries no detail about the deletion.
         */
        public void deleteBack();
    }

}
