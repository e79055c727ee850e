package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.SqlInfoBuilder;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's DbUtils (xUtils 2 is not served; the app used a SQLCipher build of it):
 * an object store over Android's SQLite. Each entity class has a table (see {@link Table}),
 * created on first save; finds on a table that does not exist yet find nothing. Every value goes
 * to SQLite as a bind argument. One instance is kept per database file while the file is there.
 */
public class DbUtils {
    private static final String TAG = "DbUtils";
    private static final Map<String, DbUtils> DAOS = new HashMap<>();

    private final String path;
    private SQLiteDatabase database;
    private boolean debug;
    private boolean allowTransaction;

    /** Called when an existing database was made with another version. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(String path) {
        this.path = path;
        this.database = SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public static DbUtils create(Context context, String dbDir, String dbName) {
        return create(context, dbDir, dbName, 1, null);
    }

    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File file;
        if (TextUtils.isEmpty(dbDir)) {
            file = context.getApplicationContext().getDatabasePath(dbName);
        } else {
            file = new File(dbDir, dbName);
        }
        file.getParentFile().mkdirs();
        String path = file.getAbsolutePath();
        DbUtils dao = DAOS.get(path);
        // a database file removed since (a new app data folder) is opened anew
        if (dao == null || !file.exists() || !dao.database.isOpen()) {
            dao = new DbUtils(path);
            DAOS.put(path, dao);
        }
        int oldVersion = dao.database.getVersion();
        if (oldVersion != dbVersion) {
            // With a version change on an existing file and no listener, xUtils 2 drops every
            // table. This stub keeps the tables and only sets the new version.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dao, oldVersion, dbVersion);
            }
            dao.database.setVersion(dbVersion);
        }
        return dao;
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    // ---------------------------------------------------------------- transactions

    public void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------- tables

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Table table = Table.get(this, entityType);
        Cursor cursor = rawQuery(new SqlInfo(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", table.tableName));
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(this, entityType));
            String execAfterTableCreated = TableUtils.getExecAfterTableCreated(entityType);
            if (!TextUtils.isEmpty(execAfterTableCreated)) {
                execNonQuery(execAfterTableCreated);
            }
        }
    }

    // ---------------------------------------------------------------- writes

    public void save(Object entity) throws DbException {
        insertAll(Collections.singletonList(entity), false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        insertAll(Collections.singletonList(entity), true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    /** Inserts the entities in one transaction (replacing the rows of the same ids when replace). */
    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        beginTransaction();
        try {
            for (Object entity : entities) {
                insert(entity, replace);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** Inserts the entity (replacing the row of the same id when replace); fills an autoincrement id. */
    private void insert(Object entity, boolean replace) throws DbException {
        Table table = Table.get(this, entity.getClass());
        createTableIfNotExist(entity.getClass());
        boolean autoId = table.id.isAutoIncrement() && table.id.isEmpty(entity);
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        SqlInfo info = new SqlInfo();
        if (!autoId) {
            names.append(quote(table.id.getColumnName()));
            marks.append('?');
            info.addBindArg(table.id.getColumnValue(entity));
        }
        for (Column column : table.columnMap.values()) {
            names.append(names.length() == 0 ? "" : ",").append(quote(column.getColumnName()));
            marks.append(marks.length() == 0 ? "?" : ",?");
            info.addBindArg(column.getColumnValue(entity));
        }
        info.setSql((replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + quote(table.tableName)
                + " (" + names + ") VALUES (" + marks + ")");
        execNonQuery(info);
        // In xUtils 2, save and saveAll leave an autoincrement id unset, and saveBindingId fills
        // it. This stub fills the id after every insert, save and saveAll included.
        if (autoId) {
            Cursor cursor = rawQuery(new SqlInfo("SELECT last_insert_rowid()"));
            try {
                cursor.moveToNext();
                table.id.setAutoIncrementId(entity, cursor.getLong(0));
            } finally {
                cursor.close();
            }
        }
    }

    /** Updates the entity's row by its id: the named columns, or all of them when none is named. */
    public void update(Object entity, String... updateColumnNames) throws DbException {
        Table table = Table.get(this, entity.getClass());
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        StringBuilder sets = new StringBuilder();
        SqlInfo info = new SqlInfo();
        for (Column column : table.columnMap.values()) {
            if (updateColumnNames == null || updateColumnNames.length == 0
                    || contains(updateColumnNames, column.getColumnName())) {
                sets.append(sets.length() == 0 ? "" : ",").append(quote(column.getColumnName())).append("=?");
                info.addBindArg(column.getColumnValue(entity));
            }
        }
        if (sets.length() == 0) {
            return;
        }
        info.setSql("UPDATE " + quote(table.tableName) + " SET " + sets + " WHERE "
                + quote(table.id.getColumnName()) + "=?");
        info.addBindArg(table.id.getColumnValue(entity));
        execNonQuery(info);
    }

    public void delete(Object entity) throws DbException {
        Table table = Table.get(this, entity.getClass());
        deleteById(entity.getClass(), table.id.getColumnValue(entity));
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        List<Object> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(quote(Table.get(this, entityType).tableName));
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sql.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        SqlInfo info = new SqlInfo(sql.toString());
        info.addBindArgs(args.toArray());
        execNonQuery(info);
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = Table.get(this, entityType);
        delete(entityType, WhereBuilder.b(table.id.getColumnName(), "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    // ---------------------------------------------------------------- reads

    @SuppressWarnings("unchecked")
    public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
        Table table = Table.get(this, entityType);
        return (T) findFirst(Selector.from(entityType).where(table.id.getColumnName(), "=", idValue));
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> all = findAll(selector.limit(1));
        return all == null || all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        List<T> result = new ArrayList<>();
        if (!tableIsExist(selector.getEntityType())) {
            return result;
        }
        Table table = Table.get(this, selector.getEntityType());
        Cursor cursor = rawQuery(selector.toSqlInfo());
        try {
            while (cursor.moveToNext()) {
                result.add((T) table.newEntity(cursor));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        Cursor cursor = rawQuery(selector.toCountSqlInfo());
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public DbModel findDbModelFirst(SqlInfo sqlInfo) throws DbException {
        List<DbModel> all = findDbModelAll(sqlInfo);
        return all.isEmpty() ? null : all.get(0);
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> result = new ArrayList<>();
        Cursor cursor = rawQuery(sqlInfo);
        try {
            while (cursor.moveToNext()) {
                DbModel model = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    model.add(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(model);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ---------------------------------------------------------------- free SQL

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (android.database.SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        execNonQuery(new SqlInfo(sql));
    }

    public net.sqlcipher.Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        return new QueryCursor(rawQuery(sqlInfo));
    }

    public net.sqlcipher.Cursor execQuery(String sql) throws DbException {
        return execQuery(new SqlInfo(sql));
    }

    private Cursor rawQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (android.database.SQLException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- closing

    /** Closes this database (named by its file name) and forgets it; a later create opens it anew. */
    public void close(String dbName) {
        close();
    }

    public void close() {
        synchronized (DbUtils.class) {
            DAOS.remove(path);
        }
        database.close();
    }

    // ---------------------------------------------------------------- helpers

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    /** The cursor of a free query, under the SQLCipher cursor type the callers name. */
    private static final class QueryCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        QueryCursor(Cursor cursor) {
            super(cursor);
        }
    }
}
