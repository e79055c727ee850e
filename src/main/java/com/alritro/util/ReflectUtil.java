package com.alritro.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 反射工具
 */
public final class ReflectUtil {

	private ReflectUtil() {
	}

	/** 类中非 static、非 transient（修饰符或 xUtils 的 @Transient）的字段名 */
	public static List<String> getNoTransientFieldNames(Class<?> clazz) {
		List<String> names = new ArrayList<String>();
		// Only the class's own declared fields, not inherited ones, in no guaranteed order.
		// Synthetic fields, such as an inner class's outer reference, are skipped.
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
					|| field.isAnnotationPresent(com.lidroid.xutils.db.annotation.Transient.class)) {
				continue;
			}
			names.add(field.getName());
		}
		return names;
	}
}
