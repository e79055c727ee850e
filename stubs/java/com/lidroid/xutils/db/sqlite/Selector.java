package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's Selector (xUtils 2 is not served): a SELECT of an entity's table with a
 * where clause, order, limit and offset. {@link #toSqlInfo()} binds the values as arguments;
 * {@link #toString()} is the statement as text with the values quoted in.
 */
public class Selector {
    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<>();
    private int limit;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where().and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        where().or(columnName, op, value);
        return this;
    }

    public Selector expr(String expr) {
        where().expr(expr);
        return this;
    }

    private WhereBuilder where() {
        if (whereBuilder == null) {
            whereBuilder = WhereBuilder.b();
        }
        return whereBuilder;
    }

    public Selector orderBy(String columnName) {
        orderBy.add(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(columnName + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Selector orderBy(String[] columnNames, boolean[] desc) {
        for (int i = 0; i < columnNames.length; i++) {
            orderBy(columnNames[i], desc[i]);
        }
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public SqlInfo toSqlInfo() {
        List<Object> args = new ArrayList<>();
        SqlInfo info = new SqlInfo(build(args));
        info.addBindArgs(args.toArray());
        return info;
    }

    /** The SELECT COUNT(*) of the same rows. */
    public SqlInfo toCountSqlInfo() {
        List<Object> args = new ArrayList<>();
        StringBuilder sb = new StringBuilder("SELECT COUNT(*) FROM \"").append(tableName).append('"');
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sb.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        SqlInfo info = new SqlInfo(sb.toString());
        info.addBindArgs(args.toArray());
        return info;
    }

    @Override
    public String toString() {
        return build(null);
    }

    private String build(List<Object> args) {
        StringBuilder sb = new StringBuilder("SELECT * FROM \"").append(tableName).append('"');
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sb.append(" WHERE ").append(args == null ? whereBuilder.toString() : whereBuilder.toSql(args));
        }
        for (int i = 0; i < orderBy.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
        }
        if (limit > 0) {
            sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        return sb.toString();
    }
}
