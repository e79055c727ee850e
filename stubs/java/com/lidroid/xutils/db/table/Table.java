package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils 2's Table (xUtils 2 is not served): the table of an entity class, its id
 * column and its other stored columns, found from the class's fields and annotations. The id is
 * the @Id field, else a field named "id" or "_id". Static, @Transient fields and fields of types
 * SQLite can't hold are not stored.
 */
public class Table {
    private static final Map<Class<?>, Table> TABLES = new LinkedHashMap<>();

    public final String tableName;
    public final Id id;
    /** The columns other than the id, by column name, in field order. */
    public final Map<String, Column> columnMap = new LinkedHashMap<>();
    private final Class<?> entityType;

    private Table(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType);
        Field idField = findIdField(entityType);
        if (idField == null) {
            throw new IllegalArgumentException("the class[" + entityType + "]'s id field is not defined");
        }
        this.id = new Id(idField, ColumnUtils.getColumnNameByField(idField));
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.equals(idField) || Modifier.isStatic(field.getModifiers())
                        || ColumnUtils.isTransient(field) || Column.sqlType(field.getType()) == null) {
                    continue;
                }
                String name = ColumnUtils.getColumnNameByField(field);
                if (!columnMap.containsKey(name)) {
                    columnMap.put(name, new Column(field, name));
                }
            }
        }
    }

    private static Field findIdField(Class<?> entityType) {
        Field named = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(com.lidroid.xutils.db.annotation.Id.class) != null) {
                    return field;
                }
                if (named == null && !Modifier.isStatic(field.getModifiers())
                        && (field.getName().equals("id") || field.getName().equals("_id"))) {
                    named = field;
                }
            }
        }
        return named;
    }

    /**
     * This stub ignores db, so one Table per class serves every database; xUtils caches one per
     * database name and class.
     */
    public static synchronized Table get(DbUtils db, Class<?> entityType) {
        Table table = TABLES.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            TABLES.put(entityType, table);
        }
        return table;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** A new entity filled from the cursor's current row; columns the class lacks are skipped. */
    public Object newEntity(android.database.Cursor cursor) {
        try {
            java.lang.reflect.Constructor<?> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Column column = name.equals(id.getColumnName()) ? id : columnMap.get(name);
                if (column != null) {
                    column.setValueFromCursor(entity, cursor, i);
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + entityType.getName(), e);
        }
    }
}
