/*
 * Persists light-app configurations with xUtils DbUtils in a database kept under the app path's
 * "/light" directory, at schema version 4. Saving an app writes its row, then replaces its
 * permissions, push entries, pages and each page's actions by deleting the old child rows by
 * parent ID and re-saving. Reads rebuild an app with its pages and actions, or reach apps from an
 * action name. A version change runs updateDb, which adds missing columns for the app and
 * permission tables. The static dbPath is shared by all instances; each instance holds its own
 * DbUtils.
 */
package com.alritro.light.model.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.alritro.light.model.NSMeapAction;
import com.alritro.light.model.NSMeapHtml;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.light.model.NSMeapMainUrl;
import com.alritro.light.model.NSMeapPermission;
import com.alritro.light.model.NSMeapPush;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

/**
 * desc   : 轻应用数据存储DAO Lite
 */
public class NSMeapLightAppDao {
	public static final String databaseName = "nsmeaplight.db";
	
	/**
	 * Raising this triggers onUpgrade, which updates only the NSMeapLightApp and NSMeapPermission
	 * tables.
	 */
	private static final int dbVersion = 4;
	
	private DbUtils dbUtils ;
	
	private static String dbPath ;
	
	public NSMeapLightAppDao(Context mcontext) {
		String tempPath = getLightAppPath(mcontext) ;
		// dbUtils is an instance field that is still null here, so close() does nothing and a new
		// DbUtils is always created below.
		if(TextUtils.isEmpty(dbPath)||!dbPath.equals(tempPath)) {
			close() ;
		}
		if (dbUtils == null) {
			dbPath = tempPath;

			Log.e("TAG", "-----databasePath====================" + dbPath);

			// Opens the database file by name inside the directory from getLightAppPath, with the
			// upgrade hook attached.
			dbUtils = DbUtils.create(mcontext, dbPath, databaseName,
					dbVersion, new DbUtils.DbUpgradeListener() {

						@Override
						public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
							NSMeapLogger.e("onUpgrade....oldVersion:"+oldVersion+"newVersion:"+newVersion);
							updateDb(db, NSMeapLightApp.class);
							updateDb(db, NSMeapPermission.class);
						}
					});
			dbUtils.configDebug(true);
			dbUtils.configAllowTransaction(true);
		}
		try {
			// Only the app table is created explicitly; a failure is logged and construction
			// continues.
			dbUtils.createTableIfNotExist(NSMeapLightApp.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入轻应用信息
	 * 
	 * @param mainApp
	 */
	public boolean insterOrUpdate(NSMeapLightApp mainApp) {
		// Returns true only when the app row and all three child replacements finish. No
		// transaction spans these four steps here, so a later failure leaves the earlier writes in
		// place.
		boolean isupdate = false;
		try {
			dbUtils.saveOrUpdate(mainApp);
			deleteAndAddPermission(mainApp);
			deleteAndAddPush(mainApp);
			deleteAndAddHtml(mainApp);
			isupdate = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isupdate;
	}

	/**
	 * 先删除 后批量插入权限列表
	 */
	private void deleteAndAddPermission(NSMeapLightApp mainApp)
			throws DbException {
		if(mainApp==null)
			return ;
		Map<String, NSMeapPermission> maps = mainApp.getPersmissionMap();
		// A null map leaves the stored permissions untouched, while an empty map deletes them all
		// and saves nothing.
		if(maps==null)
			return ;
		List<NSMeapPermission> list = new ArrayList<NSMeapPermission>();
		for (Map.Entry<String, NSMeapPermission> entry : maps.entrySet()) {
			list.add(entry.getValue());
		}
		// Deleting by appID first removes permissions that are no longer in the configuration;
		// without it, old rows would survive.
		WhereBuilder b = WhereBuilder.b("appID", "=", mainApp.getAppID());
		dbUtils.delete(NSMeapPermission.class, b);
		dbUtils.saveOrUpdateAll(list);//添加/更新 所有对象
	}

	/**
	 * 先删除 后批量插入Push列表
	 */
	private void deleteAndAddPush(NSMeapLightApp mainApp) throws DbException {
		if(mainApp==null)
			return ;
		List<NSMeapPush> list = mainApp.getPushMap();
		// As with permissions, a null list skips the replacement entirely.
		if(list==null)
			return ;
		WhereBuilder b = WhereBuilder.b("appID", "=", mainApp.getAppID());
		dbUtils.delete(NSMeapPush.class, b);
		dbUtils.saveOrUpdateAll(list);//添加/更新 所有对象
	}

	/**
	 * 先删除 后批量插入页面列表
	 */
	private void deleteAndAddHtml(NSMeapLightApp mainApp) throws DbException {
		if(mainApp==null)
			return ;
		List<NSMeapHtml> list = mainApp.getHtmls();
		if(list==null)
			return ;
		// Pages are deleted by appID, but actions are deleted only for pages still in the list, so
		// actions of removed pages stay in the table.
		WhereBuilder b = WhereBuilder.b("appID", "=", mainApp.getAppID());
		dbUtils.delete(NSMeapHtml.class, b);
		// Each page's actions are replaced before the pages themselves are saved.
		for(NSMeapHtml html : list){
			deleteAndAddAction(html) ;
		}
		dbUtils.saveOrUpdateAll(list);//添加/更新 所有对象
	}

	/**
	 * 先删除 后批量插入action列表 
	 * @throws DbException 
	 */
	private void deleteAndAddAction(NSMeapHtml html) throws DbException {
		if(html==null)
			return ;
		List<NSMeapAction> list = html.getActions() ;
		if(list==null)
			return ;
		WhereBuilder b = WhereBuilder.b("htmlID", "=", html.getId());
		dbUtils.delete(NSMeapAction.class, b);
		dbUtils.saveOrUpdateAll(list);//添加/更新 所有对象
	}

	/**
	 * 1，根据APPid 查询轻应用 2，根据轻应用查询页面html列表 3，根据html查询action列表
	 */
	public NSMeapLightApp findLightAppBean(String appKey) throws DbException {
		try {
			// appKey is used as the primary key of the app table.
			NSMeapLightApp mainApp = dbUtils.findById(NSMeapLightApp.class, appKey);
			if(mainApp!=null) {
				Selector select = Selector.from(NSMeapHtml.class);
				select.where("appID", "=", mainApp.getAppID());//查询所有的Html
				List<NSMeapHtml> htmls = dbUtils.findAll(select);
				// setHtmls is called only when at least one page is found; otherwise the loaded
				// object's pages are left as they are.
				if(htmls!=null&&htmls.size()>0) {
					for(NSMeapHtml html : htmls){
						Selector meselect = Selector.from(NSMeapAction.class);
						meselect.where("htmlID", "=", html.getId());//查询所有的Action
						List<NSMeapAction> actions = dbUtils.findAll(meselect);
						html.setActions(actions) ;
					}
					mainApp.setHtmls(htmls);
				}
			}
			return mainApp;
		} catch (DbException e) {
			e.printStackTrace();
			// The exception is logged and then rethrown, so the manager's catch block turns it
			// into null.
			throw e;
		}
	}

	/**
	 * 查询包含ation的 轻应用列表 >> 无过滤
	 */
	public List<NSMeapLightApp> findLightAppAction(String action) throws DbException {
		// Action rows whose name matches lead by htmlID to pages, and each page's appID leads to a
		// fully loaded app. Two matching actions in one app load that app twice, and
		// list.contains, which uses NSMeapLightApp equality, decides whether the duplicate is
		// dropped.
		List<NSMeapLightApp> list = new ArrayList<NSMeapLightApp>();
		Selector select = Selector.from(NSMeapAction.class);
		select.where("name", "=", action);
		List<NSMeapAction> meactions = dbUtils.findAll(select);
		if(meactions!=null&&meactions.size()>0) {
			List<NSMeapHtml> mehtmls = new ArrayList<NSMeapHtml>() ;
			for(NSMeapAction mAction : meactions){
				// An htmlID with no matching page row is skipped.
				NSMeapHtml html = dbUtils.findById(NSMeapHtml.class, mAction.getHtmlID());
				if(html!=null) {
					mehtmls.add(html) ;
				}
			}
			if(mehtmls!=null&&mehtmls.size()>0) {
				for(NSMeapHtml html : mehtmls) {
					if(!TextUtils.isEmpty(html.getAppID())) {
						NSMeapLightApp mainApp = findLightAppBean(html.getAppID()) ;
						if(mainApp!=null&&!list.contains(mainApp)) {
							list.add(mainApp) ;
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * 插入url 信息
	 */
	public void saveOrInsert(NSMeapMainUrl Url) throws DbException {
		dbUtils.saveOrUpdate(Url);
	}

	/**
	 * 插入url 信息
	 */
	public void saveOrInsert(List<NSMeapMainUrl> urls) throws DbException {
		dbUtils.saveOrUpdateAll(urls);
	}
	
	
	public Map<String,NSMeapPermission> findLightAppPermission(NSMeapLightApp mainApp) throws DbException{
		// Keyed by permission name; if two rows share a name, the later one wins. If no rows
		// match, the map is empty rather than null.
		Map<String,NSMeapPermission> map = new HashMap<String,NSMeapPermission>();
		Selector select = Selector.from(NSMeapPermission.class);
		select.where("appID", "=", mainApp.getAppID());
		List<NSMeapPermission> meactions = dbUtils.findAll(select);
		if(meactions!=null){
			for(NSMeapPermission per:meactions){
				map.put(per.getPermission(), per);
			}
		}
		return map;
	}
	
	public List<NSMeapPush> findLightAppPush(NSMeapLightApp mainApp) throws DbException{
		Selector select = Selector.from(NSMeapPush.class);
		select.where("appID", "=", mainApp.getAppID());
		return dbUtils.findAll(select);
	}

	/**
	 * Update Db when change dbVersion
	 * @param db
	 * @param clazz 需要更新的数据库对象
	 */
	private static void updateDb(DbUtils db, Class<?> clazz) {
		try {
			Table table = Table.get(db, clazz);
			String tableName = table.tableName;
			if (db.tableIsExist(clazz)) {
				List<String> dbFildsList = new ArrayList<String>(); 
				String querySql = "select * from " + tableName;
				Cursor cur = db.execQuery(querySql);
				int count = cur.getColumnCount();
				for (int i = 0; i < count; i++) {
					dbFildsList.add(cur.getColumnName(i));
				}
				// Only the column metadata is needed, so the cursor is closed before the fields
				// are scanned.
				cur.close();
				Field[] fields = clazz.getDeclaredFields();//获取对象变量属性
				for (int i = 0; i < fields.length; i++) {
					String fildName = fields[i].getName();//获取变量属性名
					if (fildName.equals("serialVersionUID")
							|| ColumnUtils.isTransient(fields[i])
							|| Modifier.isStatic(fields[i].getModifiers())) {
						continue;
					}
					String fildType = fields[i].getType().toString();
					if (!dbFildsList.contains(fildName)) {
						NSMeapLogger.e("onUpgrade .....add.column....."+fildName);
						NSMeapLogger.e("onUpgrade .....fildType....."+fildType);
						if (fildType.equals("class java.lang.String")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " TEXT ");
						} else if (fildType.equals("int")
								|| fildType.equals("long")
								|| fildType.equals("boolean")) {
							db.execNonQuery("alter table " + tableName
									+ " add " + fildName + " INTEGER ");
						} 
					}
				}

			}
		} catch (Exception e) {

		}

	}

	/**
	 * Closes by database name and clears the reference, so later calls on this instance fail until
	 * a new DAO is constructed.
	 */
	public void close(){
		if(dbUtils!=null){
			dbUtils.close(databaseName);
			dbUtils = null ;
		}
	}
	
	public static String getLightAppPath(Context mcontext){
		String dbPath = "" ;
		// Returns "" when there is no context or no default storage directory; otherwise it
		// creates the "/light" directory if needed.
		if(mcontext!=null&&FilePathUtil.DEFAULT_STORAGE_DIRECTORY!=null){
			dbPath = FilePathUtil.getAppPath(mcontext)+"/light" ;
			File file = new File(dbPath) ;
			if(!file.exists()) {
				file.mkdirs() ;
			}
		}
		return dbPath ;
	}
}
