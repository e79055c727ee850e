/*
 * Keeps one lazily created DbUtils handle to a separate contacts database file under UcManager's
 * base database path, and makes sure a table for User exists in it. getInstance builds the object
 * once. close tears down both the handle and the singleton, so the next getInstance reopens the
 * database.
 */
package com.alritro.nest.contacts.model.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.alritro.UcManager;
import com.alritro.model.User;

/**
 * StarUserDao:常用联系人持久层操作
 * 
 */
public class StarUserDao {

    /** 数据库名称 **/
    public static final String DBNAME = "staruser.db";

    /**
     * 单例对象
     */
    private static StarUserDao instance = null;

    private DbUtils dbUtils;

    private StarUserDao(Context context) {

        if (dbUtils == null) {

            String path = UcManager.getInstance(context)
                    .getBaseDataBasePath();
            // Opens database version 6 with no upgrade listener.
            dbUtils = DbUtils.create(context, path, DBNAME, 6, null);
            // 打开调试log
            dbUtils.configDebug(true);
            // 开启线程事务机制
            dbUtils.configAllowTransaction(true);

            try {
                // Creates the User table from the entity's definition, then runs any extra SQL the
                // entity declares for after creation. Failures are only printed, so construction
                // still completes.
                SqlInfo info = SqlInfoBuilder.buildCreateTableSqlInfo(dbUtils,
                        User.class);
                dbUtils.execNonQuery(info);
                String sql = TableUtils.getExecAfterTableCreated(User.class);
                if (!TextUtils.isEmpty(sql)) {
                    dbUtils.execNonQuery(sql);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses double-checked creation; the context matters only on the first call, and later calls
     * ignore it.
     */
    public static StarUserDao getInstance(Context context) {

        if (instance == null) {
            synchronized (StarUserDao.class) {
                if (instance == null) {
                    instance = new StarUserDao(context);
                }

            }
        }

        return instance;
    }

    /**
     * 获得DbUtils对象
     * 
     * @return DbUtils
     */
    public DbUtils getDbUtils() {

        return dbUtils;
    }

    /**
     * 数据库资源释放
     */
    public void close() {

        if (instance != null) {

            if (dbUtils != null) {

                dbUtils.close(DBNAME);
                dbUtils = null;
            }

            instance = null;
        }

    }

}
