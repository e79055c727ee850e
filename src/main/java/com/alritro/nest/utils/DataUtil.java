package com.alritro.nest.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 列表与字符串互转 (Java serialization in Base64), for lists kept in SharedPreferences.
 */
public class DataUtil {

    public static <T> String List2String(List<T> list) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(list);
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> String2SceneList(String string) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(string.getBytes(), Base64.DEFAULT);
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return (List<T>) in.readObject();
        } finally {
            in.close();
        }
    }
}
