package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;

/**
 * Stand-in for xUtils 2's table id (xUtils 2 is not served): the primary-key column. An int or
 * long id is an autoincrement key that the database fills when it is 0 on save.
 */
public class Id extends Column {
    Id(Field field, String columnName) {
        super(field, columnName);
    }

    public boolean isAutoIncrement() {
        Class<?> type = field.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    /** True when the entity's autoincrement id has not been given yet. */
    public boolean isEmpty(Object entity) {
        Object value = getColumnValue(entity);
        return value == null || (isAutoIncrement() && ((Number) value).longValue() == 0);
    }

    public void setAutoIncrementId(Object entity, long id) {
        Class<?> type = field.getType();
        setValue2Entity(entity, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
    }
}
