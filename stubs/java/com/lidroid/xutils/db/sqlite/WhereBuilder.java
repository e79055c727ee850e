package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for xUtils 2's WhereBuilder (xUtils 2 is not served): a WHERE clause built from
 * (column, operator, value) terms joined by AND / OR, and free expressions. The values go to the
 * statement as bind arguments; {@link #toString()} writes them in as quoted literals for callers
 * that take the clause as text.
 */
public class WhereBuilder {
    private final List<Object[]> terms = new ArrayList<>();

    private WhereBuilder() {
    }

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        terms.add(new Object[] {terms.isEmpty() ? null : "AND", columnName, op, value});
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        terms.add(new Object[] {terms.isEmpty() ? null : "OR", columnName, op, value});
        return this;
    }

    /** A free SQL expression, written in as given. */
    public WhereBuilder expr(String expr) {
        terms.add(new Object[] {null, expr});
        return this;
    }

    public int getWhereItemSize() {
        return terms.size();
    }

    /** The clause with '?' for each value; the values are added to args. */
    public String toSql(List<Object> args) {
        return build(args);
    }

    @Override
    public String toString() {
        return build(null);
    }

    private String build(List<Object> args) {
        StringBuilder sb = new StringBuilder();
        for (Object[] term : terms) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (term[0] != null) {
                sb.append(term[0]).append(' ');
            }
            if (term.length == 2) {
                sb.append(term[1]);
                continue;
            }
            String column = (String) term[1];
            String op = ((String) term[2]).trim();
            Object value = term[3];
            sb.append('"').append(column).append('"');
            if (value == null) {
                sb.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
            } else if ("IN".equalsIgnoreCase(op) || "NOT IN".equalsIgnoreCase(op)) {
                sb.append(' ').append(op.toUpperCase()).append(" (");
                List<Object> items = items(value);
                for (int i = 0; i < items.size(); i++) {
                    sb.append(i == 0 ? "" : ",").append(value(items.get(i), args));
                }
                sb.append(')');
            } else if ("BETWEEN".equalsIgnoreCase(op)) {
                List<Object> items = items(value);
                sb.append(" BETWEEN ").append(value(items.get(0), args))
                        .append(" AND ").append(value(items.get(1), args));
            } else {
                sb.append(' ').append(op.toUpperCase()).append(' ').append(value(value, args));
            }
        }
        return sb.toString();
    }

    private static List<Object> items(Object value) {
        List<Object> items = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                items.add(item);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
        } else {
            items.add(value);
        }
        return items;
    }

    private static String value(Object value, List<Object> args) {
        value = SqlInfo.toDbValue(value);
        if (args != null) {
            args.add(value);
            return "?";
        }
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }
}
