/*
 * Opens a department database through xUtils DbUtils at the path UcManager supplies and reads
 * DEPARTMENT rows as lists of column-name-to-string maps. One shared instance is created lazily by
 * getInstance and owns the DbUtils handle. close releases that handle and clears the instance, so
 * the next getInstance call opens the database again. Both query methods run raw SQL, copy every
 * column of each row, and close the cursor in a finally block. A failure is only printed, so
 * callers get an empty or partly filled list rather than an exception.
 */
package com.alritro.dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.alritro.UcManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;

public class DepartmentDBUtils {
	private static DepartmentDBUtils instance = null;
	private DbUtils dbUtils;
	private Context context;
	/**
	 * Only reached through getInstance; debug output and transactions are switched on for the
	 * handle before any query runs.
	 */
	private DepartmentDBUtils(Context context){
		this.context = context;
		if (dbUtils == null) {
			String path = UcManager.getInstance(context).getDatabasePath();// 获取数据库文件路径
			dbUtils = DbUtils.create(context, path, UcManager.DEPARTMENT_DB_NAME);
			dbUtils.configDebug(true);// 配置是否打开debug
			dbUtils.configAllowTransaction(true);//配置事务是否打开
		}
	}
	
	/**
	 * 查询子部门的方法
	 * @param departmentId 父部门id
	 * @return 每行各列的列名和值
	 */
	public List<HashMap<String,Object>> getChildDepartments(String departmentId,String index) {
		// departmentId is bound to the single placeholder, so with departmentId "7" only rows
		// whose pareNID is '7' come back, sorted by position from lowest up.
		String sql = "select * from DEPARTMENT where pareNID = ? order by position asc";
		
	    SqlInfo   sqlInfo = new SqlInfo();
        sqlInfo.setSql(sql);
        sqlInfo.addBindArg(String.valueOf(departmentId));
        List<HashMap<String,Object>> dbModels = new ArrayList<>();
		try {
			Cursor cursor = dbUtils.execQuery(sqlInfo);
			if (cursor == null) {
				return dbModels;
			}
			try {
				while (cursor.moveToNext()) {
					if (cursor == null) {
						break;
					}
					HashMap<String,Object> singleMapObjs = new HashMap<>();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; ++i) {
						// Every value is read with getString, so numeric columns arrive in the map
						// as strings, keyed by the column name the cursor reports.
						singleMapObjs.put(cursor.getColumnName(i),cursor.getString(i));
					}
					dbModels.add(singleMapObjs);
				}
			} catch (Throwable e) {
				// Wrapping any read failure as DbException routes it to the outer catch, the same
				// path as a failed execQuery, and the caller then receives the rows collected
				// before the failure.
				throw new DbException(e);
			} finally {
				// Runs on success and failure alike, so the cursor is released even when a row
				// fails to read.
				IOUtils.closeQuietly(cursor);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dbModels;
	}

	/**
	 * 查询跟部门的方法
	 * @return List<HashMap<String,Object>>
	 */
	public List<HashMap<String,Object>> getRootDepartments() {
		// Root departments are picked by a parent marker of '-1'; no bind arguments are added, so
		// the SqlInfo carries only the SQL text.
		String sql = "select * from DEPARTMENT where pareNID = null or pareNID = '-1' order by position asc";
		
	    SqlInfo   sqlInfo = new SqlInfo();
        sqlInfo.setSql(sql);
        List<HashMap<String,Object>> dbModels = new ArrayList<>();
		try {
			Cursor cursor = dbUtils.execQuery(sqlInfo);
			if (cursor == null) {
				return dbModels;
			}
			try {
				while (cursor.moveToNext()) {
					if (cursor == null) {
						break;
					}
					HashMap<String,Object> singleMapObjs = new HashMap<>();
					int columnCount = cursor.getColumnCount();
					for (int i = 0; i < columnCount; ++i) {
						singleMapObjs.put(cursor.getColumnName(i),cursor.getString(i));
					}
					dbModels.add(singleMapObjs);
				}
			} catch (Throwable e) {
				throw new DbException(e);
			} finally {
				IOUtils.closeQuietly(cursor);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dbModels;
	}
	
	/**
	 * Creation happens under the class lock; the context from the first call is the one kept, and
	 * later contexts are ignored until close clears the instance.
	 */
	public static DepartmentDBUtils getInstance(Context context){
		if (instance == null) {
			synchronized (DepartmentDBUtils.class) {
				if (instance == null) {
					instance = new DepartmentDBUtils(context);
				}
			}
		}
		return instance;
	}
	
	
	public DbUtils getDbUtils() {
		return dbUtils;
	}
	
	/**
	 * Closes the named database and clears both the handle and the shared instance, so an object
	 * still held by a caller returns null from getDbUtils and the next getInstance builds a fresh
	 * one.
	 */
	public void close(){
		if (instance != null) {
			if (dbUtils != null) {
				dbUtils.close(UcManager.DEPARTMENT_DB_NAME);
				dbUtils = null;
			}
			instance = null;
		}
	}
}
