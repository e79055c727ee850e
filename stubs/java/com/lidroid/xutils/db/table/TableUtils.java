package com.lidroid.xutils.db.table;

/**
 * Stand-in for xUtils 2's TableUtils (xUtils 2 is not served): the table name of an entity class
 * and the SQL its @Table asks to run after the table is created.
 */
public final class TableUtils {
    private TableUtils() {
    }

    /** The @Table name, else the class's full name with '.' as '_'. */
    public static String getTableName(Class<?> entityType) {
        com.lidroid.xutils.db.annotation.Table table =
                entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        if (table != null && table.name().trim().length() > 0) {
            return table.name();
        }
        return entityType.getName().replace('.', '_');
    }

    public static String getExecAfterTableCreated(Class<?> entityType) {
        com.lidroid.xutils.db.annotation.Table table =
                entityType.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        return table == null ? null : table.execAfterTableCreated();
    }
}
