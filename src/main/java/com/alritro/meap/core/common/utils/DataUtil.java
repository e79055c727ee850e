package com.alritro.meap.core.common.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表与字符串（Base64 的 Java 序列化）互转
 */
public final class DataUtil {

	private DataUtil() {
	}

	public static <T> String List2String(List<T> list) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// Every element must be Serializable, or NotSerializableException is thrown.
		out.writeObject(list);
		out.close();
		// DEFAULT inserts line breaks. String2SceneList decodes with DEFAULT, which accepts them.
		return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> String2SceneList(String text) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
		try {
			// The cast is unchecked. A wrong element type only fails when an element is used.
			return (List<T>) in.readObject();
		} finally {
			in.close();
		}
	}

	public static List<File> getList(File[] files) {
		// The copy is growable, unlike the fixed-size list from Arrays.asList.
		return new ArrayList<File>(Arrays.asList(files));
	}
}
