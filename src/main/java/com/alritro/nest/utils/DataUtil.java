package com.alritro.nest.utils;

import java.io.IOException;
import java.util.List;

/**
 * 列表与字符串互转 (Java serialization in Base64), for lists kept in SharedPreferences: the
 * portal SDK's (com.alritro.meap.core.common.utils.DataUtil).
 */
public class DataUtil {

    public static <T> String List2String(List<T> list) throws IOException {
        return com.alritro.meap.core.common.utils.DataUtil.List2String(list);
    }

    /**
     * The string must come from List2String, and the element classes must still match to be read
     * back.
     */
    public static <T> List<T> String2SceneList(String string) throws IOException, ClassNotFoundException {
        return com.alritro.meap.core.common.utils.DataUtil.String2SceneList(string);
    }
}
