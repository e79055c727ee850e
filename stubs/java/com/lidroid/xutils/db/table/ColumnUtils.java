package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;

/**
 * Stand-in for xUtils 2's ColumnUtils (xUtils 2 is not served): which fields are stored and under
 * which column name.
 */
public final class ColumnUtils {
    private ColumnUtils() {
    }

    public static boolean isTransient(Field field) {
        return field.getAnnotation(Transient.class) != null;
    }

    /** The column name of a field: the name that its @Id or @Column gives, else the field name. */
    public static String getColumnNameByField(Field field) {
        Id id = field.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        return field.getName();
    }
}
