package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Table;

/**
 * Stand-in for xUtils 2's SqlInfoBuilder (xUtils 2 is not served): the CREATE TABLE statement of
 * an entity class.
 */
public final class SqlInfoBuilder {
    private SqlInfoBuilder() {
    }

    public static SqlInfo buildCreateTableSqlInfo(DbUtils db, Class<?> entityType) {
        Table table = Table.get(db, entityType);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.tableName)
                .append("\" (\"").append(table.id.getColumnName()).append('"');
        sb.append(table.id.isAutoIncrement() ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT PRIMARY KEY");
        // No UNIQUE, NOT NULL or CHECK constraints, unlike xUtils.
        for (Column column : table.columnMap.values()) {
            sb.append(", \"").append(column.getColumnName()).append("\" ").append(column.getColumnDbType());
        }
        sb.append(')');
        return new SqlInfo(sb.toString());
    }
}
