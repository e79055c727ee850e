/*
 * Keeps one shared DbUtils handle for LocalApp.db and reopens it whenever AppBeanOperate reports a
 * different light-app path. When DbUtils signals an upgrade to dbVersion, the listener calls
 * updateDb for AppBean, AppVersionBean and MenuItem. updateDb compares each entity's declared
 * fields with the table's live columns, then adds missing columns, drops leftover ones, or creates
 * the table if it is absent. The handle and its path are static, so getInstance and close share
 * one state across all callers.
 */
package com.alritro.nest.market.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.ColumnUtils;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.login.model.MenuItem;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.bean.AppVersionBean;
import com.alritro.nest.market.utils.AppBeanOperate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

/**
 * 单例数据库
 *
 */
public class SingleDB {

    /**
     * Cached handle. It is null before the first getInstance call and after close().
     */
    private static DbUtils dbUtils;
    /**
     * Path the cached handle was opened at. Empty means nothing has been opened yet, which makes
     * getInstance close and reopen.
     */
    private static String dbPath = "";
    public static final String dbName = "LocalApp.db";
    /**
     * Raising this number makes DbUtils run the upgrade listener below the next time getInstance
     * creates the handle.
     */
    private static final int dbVersion = 9;

    /**
     * 构造方法
     */
    private SingleDB() {

    };

    /**
     * 获取数据库管理器
     * 
     * @param context
     * @return
     */
    public static DbUtils getInstance(Context context) {
        // An empty stored path or one that differs from the current light-app path closes the old
        // handle, so the null check below reopens it at the new location.
        String tempPath = AppBeanOperate.getLightAppPath(context);
        if (TextUtils.isEmpty(dbPath) || !dbPath.equals(tempPath)) {
            close();
        }
        // Reached with null either on first use or right after the close above. dbPath is recorded
        // before create so later calls compare against it.
        if (dbUtils == null) {
            dbPath = tempPath;
            NSMeapLogger.e("singlDB.databasePath:" + dbPath);
            dbUtils = DbUtils.create(context, dbPath, dbName, dbVersion,
                    new DbUtils.DbUpgradeListener() {

                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            NSMeapLogger.e("onUpgrade....oldVersion:" + oldVersion
                                    + "newVersion:" + newVersion);
                            // Each entity is reconciled by its own call. updateDb catches
                            // exceptions internally, so a failure on one class does not stop the
                            // next.
                            updateDb(db, AppBean.class);
                            updateDb(db, AppVersionBean.class);
                            updateDb(db, MenuItem.class);
                        }
                    });
            dbUtils.configAllowTransaction(true);
            dbUtils.configDebug(true);
        }

        return dbUtils;
    }

    /**
     * 释放数据库
     */
    public static void close() {
        // The null check makes repeated close calls harmless. Clearing the field forces the next
        // getInstance to create a new handle.
        if (dbUtils != null) {
            dbUtils.close(dbName);
            dbUtils = null;
        }
    }

    /**
     * Brings the table of the given entity in line with its fields:
     * adds missing columns, drops extra ones, or creates the table.
     * 
     * @param dbUtils
     * @param clazz
     */
    public static void updateDb(DbUtils dbUtils, Class<?> clazz) {

        try {
            Table table = Table.get(dbUtils, clazz);
            String tableName = table.tableName;

            // For an existing table, the column names are read from the metadata of a select-all
            // cursor. The cursor is closed before any ALTER runs.
            if (dbUtils.tableIsExist(clazz)) {
                List<String> DBFildsList = new ArrayList<String>();
                String tableSql = "select * from " + tableName;
                Cursor cursor = dbUtils.execQuery(tableSql);
                int columnCount = cursor.getColumnCount();
                for (int j = 0; j < columnCount; j++) {
                    DBFildsList.add(cursor.getColumnName(j));
                }
                cursor.close();

                // getDeclaredFields returns only fields declared on clazz itself, so inherited
                // fields never become columns here.
                Field[] declaredFields = clazz.getDeclaredFields();
                Field[] fields = declaredFields;

                for (int i = 0; i < fields.length; i++) {
                    String fildName = ColumnUtils.getColumnNameByField(fields[i]);

                    // serialVersionUID, transient-marked and static fields are skipped as
                    // non-columns.
                    if (!fildName.equals("serialVersionUID")
                            && !ColumnUtils.isTransient(fields[i])
                            && !Modifier
                                    .isStatic(fields[i].getModifiers())) {
                        // toString of the field type gives "class java.lang.String" for String and
                        // the bare name for primitives. For example, a long field yields "long"
                        // and gets an INTEGER column. Types not matched below, such as double or
                        // Integer, get no column added.
                        String fildType = fields[i].getType().toString();

                        if (!DBFildsList.contains(fildName)) {
                            NSMeapLogger.e("onUpgrade .....add.column....."
                                    + fildName);
                            NSMeapLogger.e("onUpgrade .....fildType....."
                                    + fildType);
                            if (fildType.equals("class java.lang.String")) {
                                dbUtils.execNonQuery("alter table " + tableName
                                        + " add " + fildName + " TEXT ");

                            } else if (fildType.equals("int")
                                    || fildType.equals("long")
                                    || fildType.equals("boolean")) {
                                dbUtils.execNonQuery("alter table " + tableName
                                        + " add " + fildName + " INTEGER ");
                            }
                        } else {
                            // A matched column is removed from the list. After the field loop, the
                            // list holds only columns that have no matching field.
                            for (int ii = 0; ii < DBFildsList.size(); ii++) {
                                if (DBFildsList.get(ii)
                                        .equals(fildName)) {
                                    DBFildsList.remove(ii);
                                }
                            }
                        }
                    }

                }

                // Every leftover column is dropped from the table.
                if (DBFildsList.size() > 0) {
                    for (String fildName : DBFildsList) {
                        dbUtils.execNonQuery("alter table " + tableName + " drop "
                                + fildName);
                    }
                }
            } else {
                // When the table is missing, it is created from the entity mapping, and then any
                // extra SQL the entity declares for after creation is run.
                SqlInfo createTableSqlInfo = SqlInfoBuilder
                        .buildCreateTableSqlInfo(dbUtils, clazz);
                dbUtils.execNonQuery(createTableSqlInfo);

                String oneExecAfterTableCreated = TableUtils
                        .getExecAfterTableCreated(clazz);
                if (!TextUtils.isEmpty(oneExecAfterTableCreated)) {
                    dbUtils.execNonQuery(oneExecAfterTableCreated);
                }
            }
        } catch (Exception e) {

        }
    }

}
