package com.alritro.meap.core.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alritro.meap.core.exception.NSMeapDBException;
import com.alritro.meap.core.exception.NSMeapDBNotOpenException;
import com.alritro.meap.core.util.db.annotation.NSMeapTableName;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 以实体类读写 SQLite：表名取 {@link NSMeapTableName}（没有时取类名），每个非静态字段一列，
 * 名为 id（或 _id）的字段为主键，没有时取第一个字段。
 */
public class NSMeapSQLiteDatabase {

	/** 数据库文件名（不含路径时放在应用的数据库目录）和版本 */
	public static class NSMeapDBParams {
		public final String dbName;
		public final int dbVersion;

		public NSMeapDBParams(String dbName, int dbVersion) {
			this.dbName = dbName;
			this.dbVersion = dbVersion;
		}
	}

	private final SQLiteDatabase db;

	public NSMeapSQLiteDatabase(Context context, NSMeapDBParams params) {
		// A name containing the path separator is used as a file path. Otherwise it goes under the
		// app's database directory.
		File file = params.dbName.indexOf(File.separatorChar) >= 0 ? new File(params.dbName) : context.getDatabasePath(params.dbName);
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Only the version number is written. No create or upgrade step runs, so tables come from
		// creatTable.
		if (db.getVersion() != params.dbVersion) {
			db.setVersion(params.dbVersion);
		}
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public boolean testSQLiteDatabase() {
		// Reports only whether the handle is open.
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	public static String tableName(Class<?> clazz) {
		NSMeapTableName name = clazz.getAnnotation(NSMeapTableName.class);
		return name != null ? name.name() : clazz.getSimpleName();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Walks up to, but not including, Object: subclass fields first, then superclass fields.
		// Static, transient and synthetic fields are not columns.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}

	private static Field key(Class<?> clazz) {
		List<Field> fields = fields(clazz);
		for (Field field : fields) {
			if ("id".equals(field.getName()) || "_id".equals(field.getName())) {
				return field;
			}
		}
		// Without an id or _id field, the first field found is the key. A class with no fields
		// throws IndexOutOfBoundsException.
		return fields.get(0);
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		if (type == byte[].class) {
			return "BLOB";
		}
		// Booleans and other integral types land here and are stored as 0/1 or whole numbers.
		return "INTEGER";
	}

	public boolean hasTable(Class<?> clazz) {
		Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName(clazz) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public void creatTable(Class<?> clazz) {
		Field key = key(clazz);
		// Table and column names come from the class and are not quoted, so they must be valid SQL
		// identifiers.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		boolean first = true;
		for (Field field : fields(clazz)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(field.getName()).append(' ').append(columnType(field.getType()));
			if (field.equals(key)) {
				sql.append(" PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(')').toString());
	}

	private static ContentValues values(Object entity, String[] only) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(entity.getClass())) {
				// only limits the values to the named fields. Names that match no field are
				// ignored.
				if (only != null && !java.util.Arrays.asList(only).contains(field.getName())) {
					continue;
				}
				Object value = field.get(entity);
				String name = field.getName();
				// null is stored as SQL NULL. On read, NULL leaves the field at its constructor
				// value.
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value).booleanValue() ? 1 : 0);
				} else if (value instanceof byte[]) {
					values.put(name, (byte[]) value);
				} else if (value instanceof Number) {
					if (value instanceof Float || value instanceof Double) {
						values.put(name, ((Number) value).doubleValue());
					} else {
						// Integral types widen to long, e.g. a short 7 is stored as 7L.
						values.put(name, ((Number) value).longValue());
					}
				} else {
					// Any other type is stored as its toString text.
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <T> T read(Class<T> clazz, Cursor cursor) throws IllegalAccessException, NSMeapDBException {
		T entity;
		try {
			// The entity needs a no-argument constructor of any visibility.
			java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			entity = constructor.newInstance();
		} catch (Exception e) {
			throw new NSMeapDBException(e);
		}
		for (Field field : fields(clazz)) {
			int index = cursor.getColumnIndex(field.getName());
			// Columns that are absent from the result or NULL are skipped, so a SELECT of some
			// columns fills only those fields.
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(entity, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(entity, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(entity, cursor.getLong(index));
			} else if (type == short.class || type == Short.class) {
				field.set(entity, cursor.getShort(index));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(entity, cursor.getInt(index) != 0);
			} else if (type == float.class || type == Float.class) {
				field.set(entity, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(entity, cursor.getDouble(index));
			} else if (type == byte[].class) {
				field.set(entity, cursor.getBlob(index));
			}
		}
		return entity;
	}

	private <T> List<T> readAll(Class<T> clazz, String sql, String[] args) throws IllegalAccessException, NSMeapDBException {
		Cursor cursor;
		try {
			cursor = db.rawQuery(sql, args);
		} catch (RuntimeException e) {
			throw new NSMeapDBException(e);
		}
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(read(clazz, cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public <T> boolean insert(T entity) {
		// SQLiteDatabase.insert returns -1 on a failure such as a duplicate key instead of
		// throwing, so that case gives false.
		return db.insert(tableName(entity.getClass()), null, values(entity, null)) != -1;
	}

	public <T> int insertAll(List<T> entitys, NSMeapOnProgressListener listener) {
		int count = 0;
		// One transaction for the whole list. A row that fails to insert is not counted, and it
		// does not undo the other rows.
		db.beginTransaction();
		try {
			for (T entity : entitys) {
				if (insert(entity)) {
					count++;
				}
				if (listener != null) {
					// Reports successes, not position. If 3 of 5 rows insert, the last call is (3,
					// 5).
					listener.onProgress(count, entitys.size());
				}
			}
			// An exception from the listener or an insert skips this, and the transaction rolls
			// back every insert.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	public void execute(String sql, Object[] params) throws NSMeapDBNotOpenException {
		if (!db.isOpen()) {
			throw new NSMeapDBNotOpenException("database is closed");
		}
		if (params == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, params);
		}
	}

	public <T> List<T> query(Class<T> clazz, String sql) throws NSMeapDBException, IllegalAccessException {
		return readAll(clazz, sql, null);
	}

	public <T> List<T> query(Class<T> clazz, String where, String[] selectionArgs) throws NSMeapDBException, IllegalAccessException {
		// An empty where selects every row. where is pasted in as text, so values belong in
		// selectionArgs.
		String sql = "SELECT * FROM " + tableName(clazz) + (where == null || where.length() == 0 ? "" : " WHERE " + where);
		return readAll(clazz, sql, selectionArgs);
	}

	public <T> List<List<T>> queryList(Class<T> clazz, String sql, List<String[]> selectionArgs) throws NSMeapDBException, IllegalAccessException {
		List<List<T>> lists = new ArrayList<List<T>>();
		for (String[] args : selectionArgs) {
			lists.add(readAll(clazz, sql, args));
		}
		return lists;
	}

	public <T> List<List<T>> queryAll(Class<T> clazz, List<String> sqls) throws NSMeapDBException, IllegalAccessException {
		List<List<T>> lists = new ArrayList<List<T>>();
		for (String sql : sqls) {
			lists.add(readAll(clazz, sql, null));
		}
		return lists;
	}

	/** 按主键读出同一条记录，没有时返回 null */
	@SuppressWarnings("unchecked")
	public <T> T getByKey(T entity) throws NSMeapDBException, IllegalAccessException {
		Field key = key(entity.getClass());
		Object value = key.get(entity);
		List<T> list = (List<T>) readAll(entity.getClass(), "SELECT * FROM " + tableName(entity.getClass()) + " WHERE " + key.getName() + "=?",
				new String[] { String.valueOf(value) });
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> getByKeyList(List<T> entitys) throws NSMeapDBException, IllegalAccessException {
		List<T> list = new ArrayList<T>();
		for (T entity : entitys) {
			T found = getByKey(entity);
			if (found != null) {
				list.add(found);
			}
		}
		return list;
	}

	private <T> boolean update(T entity, String[] fieldNames) {
		Field key = key(entity.getClass());
		try {
			// Matches by key and returns false when no row has that key. With fieldNames, only
			// those columns are written.
			return db.update(tableName(entity.getClass()), values(entity, fieldNames), key.getName() + "=?",
					new String[] { String.valueOf(key.get(entity)) }) > 0;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> boolean update(T entity) {
		return update(entity, null);
	}

	public <T> boolean updates(T entity, String[] fieldNames) {
		return update(entity, fieldNames);
	}

	public <T> boolean updateAll(List<T> entitys, NSMeapOnProgressListener listener) {
		boolean all = true;
		int i = 0;
		for (T entity : entitys) {
			// Not a transaction: each update stands alone. all turns false if any entity had no
			// matching row.
			all &= update(entity);
			if (listener != null) {
				listener.onProgress(++i, entitys.size());
			}
		}
		return all;
	}

	public <T> boolean delete(T entity) {
		Field key = key(entity.getClass());
		try {
			return db.delete(tableName(entity.getClass()), key.getName() + "=?", new String[] { String.valueOf(key.get(entity)) }) > 0;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getCount(String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			// The count is the first column of the first row. An empty result gives 0.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
