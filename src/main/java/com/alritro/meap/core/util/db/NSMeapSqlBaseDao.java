/*
 * Base data-access class over a pool of NSMeapSQLiteDatabase wrappers, which map annotated entity
 * classes to tables. A constructor resolves the database file path, obtains a pool from
 * NSMeapSqLiteDataBasePoolFactory, and creates the table for the given class when it is missing.
 * Each public method borrows a wrapper from the pool, delegates one operation to it, and releases
 * it. Query methods catch checked exceptions and return null or their argument. exec turns
 * NSMeapDBNotOpenException into android's SQLException. After closePool the pool field is null, so
 * every later call on this DAO fails.
 */
package com.alritro.meap.core.util.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapDBNotOpenException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.db.annotation.NSMeapTableName;

import java.io.File;
import java.util.List;

public class NSMeapSqlBaseDao {
    /**
     * Directory prefix ending in File.separator, or "" when the database name already contains a
     * separator and is used as a full path.
     */
    public String dataBasePath = "";

    /**
     * Source of every wrapper this DAO uses; each method must hand back the wrapper it borrowed.
     */
    protected NSMeapSQLiteDatabasePool pool;

    protected NSMeapSqlBaseDao(Context context, String dataBaseName, int version, Class<?> clazz) {

        NSMeapLogger.e("test---dao:" + dataBaseName + "--" + dataBaseName.indexOf(File.separator));


        // Example: "app.db" is placed under the default database directory, while "/data/x/app.db"
        // contains a separator and is used as given.
        if (dataBaseName != null && dataBaseName.indexOf(File.separator) == -1) {

            // The trailing separator lets the plain concatenation below form a valid file path.
            dataBasePath = FilePathUtil.getDefaultDataBasePath(context) + File.separator;

            Log.e("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~", dataBasePath);

            File file = new File(dataBasePath);

            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            dataBasePath = "";
        }


        // The database path and version given to the pool factory decide which database the pool
        // opens.
        NSMeapSQLiteDatabase.NSMeapDBParams params = new NSMeapSQLiteDatabase.NSMeapDBParams(dataBasePath + dataBaseName, version);
        if (pool != null) {
            pool.releaseSQLiteDatabase(pool.getSQLiteDatabase());
            pool.closeSQLiteDatabase();
        }
        pool = NSMeapSqLiteDataBasePoolFactory.getInstance(context, params, true);

        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        // The table is only checked or created when the wrapper passes testSQLiteDatabase. Both
        // branches release the borrowed wrapper.
        if (mSqLiteDatabase.testSQLiteDatabase()) {
            try {
                if (!mSqLiteDatabase.hasTable(clazz)) {
                    //如果没有表格，先创建表
                    mSqLiteDatabase.creatTable(clazz);
                }
            } catch (Exception e) {
                // A failed table creation is only printed, so the DAO is still constructed even
                // without its table.
                e.printStackTrace();
            } finally {
                // In finally, so the wrapper goes back to the pool even if hasTable or creatTable
                // throws.
                pool.releaseSQLiteDatabase(mSqLiteDatabase);
            }
        } else {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
    }

    /**
     * Same steps as the other constructor, except that the default directory comes from
     * FilePathUtil with userId. Bare names for different users therefore resolve to their own
     * directories.
     */
    protected NSMeapSqlBaseDao(Context context, String userId, String dataBaseName, int version, Class<?> clazz) {

        NSMeapLogger.e("test---dao:" + dataBaseName + "--" + dataBaseName.indexOf(File.separator));


        if (dataBaseName != null && dataBaseName.indexOf(File.separator) == -1) {

            // The userId only affects the path when dataBaseName has no separator.
            dataBasePath = FilePathUtil.getDefaultDataBasePath(context, userId) + File.separator;

            Log.e("~~~~~~~~~~~~~id~~~~~~~~~~~~~~~~~~", dataBasePath);

            File file = new File(dataBasePath);

            if (!file.exists()) {
                file.mkdirs();
            }
        } else {
            dataBasePath = "";
        }


        NSMeapSQLiteDatabase.NSMeapDBParams params = new NSMeapSQLiteDatabase.NSMeapDBParams(dataBasePath + dataBaseName, version);
        if (pool != null) {
            pool.releaseSQLiteDatabase(pool.getSQLiteDatabase());
            pool.closeSQLiteDatabase();
        }
        pool = NSMeapSqLiteDataBasePoolFactory.getInstance(context, params, true);

        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        if (mSqLiteDatabase.testSQLiteDatabase()) {
            try {
                if (!mSqLiteDatabase.hasTable(clazz)) {
                    //如果没有表格，先创建表
                    mSqLiteDatabase.creatTable(clazz);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Returns the wrapper to the pool whether table creation succeeded or threw.
                pool.releaseSQLiteDatabase(mSqLiteDatabase);
            }
        } else {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
    }

    /**
     * 插入一条数据
     *
     * @param entity 实体
     * @return 插入成功（true），插入失败（false）
     */
    public <T> boolean insert(final T entity) {
        // The success flag comes from the wrapper's insert.
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        boolean success = mSqLiteDatabase.insert(entity);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return success;
    }

    /**
     * 插入多条数据
     *
     * @param entitys 实体
     * @return 返回成功个数
     */
    public <T> int insertAll(final List<T> entitys, final NSMeapOnProgressListener onProgressListener) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        // The listener is passed straight through to the wrapper, and the count it returns is
        // given back unchanged.
        int i = mSqLiteDatabase.insertAll(entitys, onProgressListener);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return i;
    }

    /**
     * 普通执行sql
     *
     * @param sql
     * @param params
     * @throws SQLException
     */
    public void exec(String sql, Object[] params) throws SQLException {
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            mSqLiteDatabase.execute(sql, params);
        } catch (NSMeapDBNotOpenException e) {
            e.printStackTrace();
            throw new SQLException(e.getMessage());
        } finally {
            // Runs on both the normal path and the rethrow path.
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
    }

    /**
     * 普通执行sql
     *
     * @param sql
     * @throws SQLException
     */
    public void exec(String sql) throws SQLException {
        // A null parameter array means the SQL is run without bound arguments.
        exec(sql, null);
    }

    /**
     * 通过sql查询数据
     *
     * @param clazz 查询类类型
     * @param sql   查询语句
     * @return List<T>
     */
    public synchronized <T> List<T> query(Class<T> clazz, String sql) {
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        // Stays null when one of the caught exceptions occurs, which lets callers tell a failure
        // apart from a returned list.
        List<T> list = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            list = mSqLiteDatabase.query(clazz, sql);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
        return list;
    }

    /**
     * 多个全等查询
     *
     * @param clazz         查询类
     * @param sql           查询语句
     * @param selectionArgs 查询条件
     * @return List<List<T>>
     */
    public <T> List<List<T>> queryList(Class<T> clazz, String sql, List<String[]> selectionArgs) {
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        List<List<T>> list = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            // sql and selectionArgs are passed through unchanged, and the nested lists come from
            // the wrapper.
            list = mSqLiteDatabase.queryList(clazz, sql, selectionArgs);
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
        return list;
    }

    /**
     * 多个sql查询
     *
     * @param clazz 查询类
     * @param sql   查询语句 “select * from table where x = ? and y = ?”
     * @return List<List<T>>
     */
    public <T> List<List<T>> queryAll(Class<T> clazz, List<String> sql) {
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        List<List<T>> list = null;

        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            // The SQL strings are passed through as a list, and one result list per entry comes
            // from the wrapper.
            list = mSqLiteDatabase.queryAll(clazz, sql);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }

        return list;

    }

    /**
     * 多个条件查询
     *
     * @param clazz         查询类
     * @param where         查询条件
     * @param selectionArgs 查询外联条件
     * @return
     */
    public <T> List<T> query(Class<T> clazz, final String where,
                             final String[] selectionArgs) {

        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        List<T> list = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            // The where clause and its arguments are passed to the wrapper as they are.
            list = mSqLiteDatabase.query(clazz, where, selectionArgs);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
        return list;
    }

    /**
     * 通过主键获取实体
     *
     * @param t
     * @return t 实体
     */
    public <T> T getByPk(T t) {
        // Starts as the argument, so a caught exception makes the method return the caller's own
        // object, not null.
        T entity = t;
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            entity = mSqLiteDatabase.getByKey(t);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
        return entity;
    }

    /**
     * 通过主键查找实体列表
     *
     * @param t 实体列表
     * @return List<T>
     */
    public <T> List<T> getByPkList(List<T> t) {
        // Starts as the argument, so a caught exception returns the caller's list unchanged.
        List<T> entityList = t;
        NSMeapSQLiteDatabase mSqLiteDatabase = null;
        try {
            mSqLiteDatabase = pool.getSQLiteDatabase();
            entityList = mSqLiteDatabase.getByKeyList(t);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NSMeapDBException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
        return entityList;
    }

    public <T> boolean insertOrUpdate(T t) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        try {
            // A non-null key lookup means the row exists, so the entity is updated. Otherwise it
            // is inserted. Any caught exception gives false.
            Object entity = mSqLiteDatabase.getByKey(t);
            if (entity != null) {
                return mSqLiteDatabase.update(t);
            }
            return mSqLiteDatabase.insert(t);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (NSMeapDBException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Releases the wrapper even after one of the early returns in the try or the catch
            // blocks.
            pool.releaseSQLiteDatabase(mSqLiteDatabase);
        }
    }

    /**
     * 更新一条数据
     *
     * @param entity 数据实体
     * @return 是否更新成功
     */
    public <T> boolean update(T entity) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        boolean success = mSqLiteDatabase.update(entity);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return success;
    }

    /*
     * 通过主键去更新指定字段
     * @param entity 数据实体
     * @param fieldNames 指定字段名数组
     * @return
     */
    public <T> boolean update(T entity, String[] fieldNames) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        // Only the columns named in fieldNames are written, and the row is located by the entity's
        // primary key.
        boolean success = mSqLiteDatabase.updates(entity, fieldNames);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return success;
    }


    /**
     * 批量更新
     *
     * @param entity              数据实体列表
     * @param onProgressListener
     * @return
     */
    public <T> boolean updateAll(List<T> entity, NSMeapOnProgressListener onProgressListener) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        // The listener is passed to the wrapper, and one boolean covers the whole batch.
        boolean success = mSqLiteDatabase.updateAll(entity, onProgressListener);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return success;
    }

    /**
     * 获取表数据的数量
     *
     * @param sql  计数查询语句
     * @param args 计数查询条件
     * @return 总数
     */
    public int getCount(String sql, String[] args) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        // The wrapper's count is narrowed to int by the cast.
        int count = (int) mSqLiteDatabase.getCount(sql, args);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return count;
    }

    /**
     * 删除一条数据
     *
     * @param obj 数据实体
     * @return "true"删除成功 "false"删除失败
     */
    public <T> boolean delete(T obj) {
        NSMeapSQLiteDatabase mSqLiteDatabase = pool.getSQLiteDatabase();
        boolean success = mSqLiteDatabase.delete(obj);
        pool.releaseSQLiteDatabase(mSqLiteDatabase);
        return success;
    }

    /**
     * 删除数据库表的全部数据
     */
    public void deleteTableAllData(Class<?> clazz) {
        // The class must carry NSMeapTableName. Without it getAnnotation returns null and name()
        // throws NullPointerException.
        NSMeapTableName tableName = clazz.getAnnotation(NSMeapTableName.class);
        // The table name is concatenated because SQL parameters cannot bind identifiers. Every row
        // is removed and the table is kept.
        String sql = "DELETE  from " + tableName.name();
        exec(sql);
    }

    /**
     * 删除数据库表
     */
    public void deleteTable(Class<?> clazz) {
        NSMeapTableName tableName = clazz.getAnnotation(NSMeapTableName.class);
        // Without IF EXISTS, dropping a table that does not exist is an SQLite error, reported
        // through exec.
        String sql = "DROP TABLE " + tableName.name();
        exec(sql);
    }

    public void closePool() {
        // Refreshes and then closes. Once pool is set to null, any other method on this DAO, or a
        // second closePool, throws NullPointerException.
        pool.refreshSQLiteDatabase();
        pool.closeSQLiteDatabase();
        pool = null;
    }
}
