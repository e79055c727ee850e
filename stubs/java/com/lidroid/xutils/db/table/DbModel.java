package com.lidroid.xutils.db.table;

import java.util.HashMap;

/**
 * Stand-in for xUtils 2's DbModel (xUtils 2 is not served): one row of a free query, its values
 * by column name.
 */
public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }
}
