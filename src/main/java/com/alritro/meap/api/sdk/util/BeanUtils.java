/*
 * Reads and writes bean properties through public getters and setters found by reflection,
 * following dotted paths such as "a.b" one segment per recursive call. Writes pass the value
 * through convert, which turns text into numbers, dates, booleans and arrays and yields null when
 * it cannot. The setter is looked up from the getter, so a property needs a public get or is
 * method before it can be written. A missing setter skips the write silently, while a missing
 * getter makes a read throw NoSuchFieldException.
 */
package com.alritro.meap.api.sdk.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 对象的工具类
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class BeanUtils {

	/**
	 * 设置属性值
	 * 
	 * @param bean  调用属性的对象
	 * @param prop  属性名称
	 * @param value  设置的值
	 * @throws Exception 抛出异常
	 */
	public static void setPropertyValue(Object bean, String prop,
			Object value) throws Exception {
		// Example: "address.city" has its dot at index 7, so "address" is resolved on this bean
		// and "city" is set on the result; longer paths recurse one segment at a time.
		int index = prop.indexOf(".");
		if (index == -1) {
			Method method = getPropertyWriteMethod(bean.getClass(), prop);
			// With no matching setter the call returns without writing and without an error.
			if (method != null && Modifier.isPublic(method.getModifiers())) {
				Class[] parameterTypes = method.getParameterTypes();
				// Converts to the setter's single parameter type; convert gives null on failure,
				// and Method.invoke rejects null for a primitive parameter with
				// IllegalArgumentException, which reaches the caller.
				Object[] params = { convert(parameterTypes[0], value) };
				method.invoke(bean, params);
			}
		} else {
			String tmpProp = prop.substring(0, index);
			// A head segment without a public getter makes this throw NoSuchFieldException, ending
			// the whole write.
			Object tmpValue = getPropertyValue(bean, tmpProp);
			if (tmpValue == null) {
				Method method = getPropertyReadMethod(bean.getClass(), tmpProp);
				if (method != null) {
					// A missing intermediate is created through the no-argument constructor of the
					// getter's declared return type and stored on the bean before the rest of the
					// path is written into it.
					tmpValue = method.getReturnType().newInstance();
					setPropertyValue(bean, tmpProp, tmpValue);
				}
			}
			setPropertyValue(tmpValue, prop.substring(index + 1, prop.length()), value);
		}
	}

	
	/**
	 * 取得属性值
	 * 
	 * @param bean  调用属性的对象
	 * @param prop  属性名称
	 * @return 返回属性值
	 * @throws NoSuchFieldException 取不到属性
	 */
	public static Object getPropertyValue(Object bean, String prop) throws NoSuchFieldException {
		Object value = null;
		// A null bean, or a null value met partway along a dotted path, yields null instead of an
		// error.
		if (bean != null) {
			int index = prop.indexOf(".");
			try {
				if (index != -1) {
					String tmpProp = prop.substring(0, index);
					Object tmpValue = getPropertyValue(bean, tmpProp);
					if (tmpValue != null) {
						value = getPropertyValue(tmpValue, prop.substring(index + 1, prop.length()));
					}
				} else {
					Method method = getPropertyReadMethod(bean.getClass(), prop);
					if (method != null && Modifier.isPublic(method.getModifiers())) {
						value = method.invoke(bean, (Object[]) null);
					} else {
						// Rethrown below, while any other exception, such as one thrown inside the
						// getter, is only printed and leaves the result null.
						throw new NoSuchFieldException();
					}
				}
			} catch (NoSuchFieldException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * 取得当前字段进行操作的读
	 * 
	 * @param beanClass  对象类
	 * @param name  属性名称
	 * @return  取到方法
	 */
	public static Method getPropertyReadMethod(Class beanClass, String name) {
		Method method = null;
		try {
			// Upper-cases only the first letter, so "name" tries getName, then isName, among
			// public methods including inherited ones. An empty name throws
			// StringIndexOutOfBoundsException, which is not caught here.
			name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
			try {
				// 查找get方法.
				method = beanClass.getMethod("get" + name);
			} catch (NoSuchMethodException e) {
				// 查找is方法.
				method = beanClass.getMethod("is" + name);
			}
		} catch (NoSuchMethodException e1) {
			// When neither method exists the trace is printed and null is returned.
			e1.printStackTrace();
		}
		return method;
	}

	/**
	 * 取当前字段进行操作的写
	 * 
	 * @param beanClass 对象类
	 * @param name 属性名称
	 * @return  取到方法
	 */
	public static Method getPropertyWriteMethod(Class beanClass, String name) {
		Method method = null;
		Method getMeth = getPropertyReadMethod(beanClass, name);
		if (getMeth != null) {
			try {
				// The setter must take exactly the getter's return type: with int getAge() only
				// setAge(int) matches, not setAge(Integer).
				Class[] clazz = new Class[] { getMeth.getReturnType() };
				name = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
				// Any lookup failure, including a missing setter, is swallowed and gives null.
				method = beanClass.getMethod("set" + name, clazz);
			} catch (Exception e) {
			}
		}
		return method;
	}

	/**
	 * 将源值类型转换为指定类型的值
	 * 
	 * @param type  类型
	 * @param srsValue 源值
	 * @return  Object跟类型
	 */
	public static Object convert(Class type, Object srsValue) {
		Object targetValue = null;

		// A null source always gives null.
		if (srsValue == null) {
			targetValue = null;
		} else if (type.isInstance(srsValue)) {
			targetValue = srsValue;
		} else {

			// Primitive targets never pass isInstance, so a boxed Integer 5 for int.class is
			// rebuilt from its text "5" through Tools.toInteger. Target types not listed below
			// leave the result null.
			try {
				if (type.equals(String.class)) {
					targetValue = srsValue.toString();
				} else if (type.equals(Integer.class)) {
					targetValue = new Integer(Tools.toInteger(srsValue.toString()));
				} else if (type.equals(Long.class)) {
					targetValue = new Long(Tools.toLong(srsValue.toString()));
				} else if (type.equals(Float.class)) {
					targetValue = new Float(Tools.toFloat(srsValue.toString()));
				} else if (type.equals(Double.class)) {
					targetValue = new Double(Tools.toDouble(srsValue.toString()));
				} else if (type.equals(int.class)) {
					targetValue = new Integer(Tools.toInteger(srsValue.toString()));
				} else if (type.equals(long.class)) {
					targetValue = new Long(Tools.toLong(srsValue.toString()));
				} else if (type.equals(float.class)) {
					targetValue = new Float(Tools.toFloat(srsValue.toString()));
				} else if (type.equals(double.class)) {
					targetValue = new Double(Tools.toDouble(srsValue.toString()));
				} else if (type.equals(BigDecimal.class)) {
					targetValue = Tools.toBigDecimal(srsValue.toString());
				} else if (type.equals(Timestamp.class)) {
					targetValue = Tools.toTimestamp(srsValue.toString());
				} else if (type.equals(java.util.Date.class)) {
					targetValue = Tools.toDate(srsValue.toString());
				} else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
					// Only the exact text "true" gives true; "TRUE" or "1" give false.
					// Boolean.class is handled the same way as boolean.class.
					targetValue = new Boolean("true".equals(srsValue.toString()));
				} else if (type.equals(String[].class)) {
					// Any non-array value becomes a one-element array holding its text, so "a,b"
					// gives {"a,b"}; no splitting is done.
					String[] strs = { srsValue.toString() };
					targetValue = strs;
				} else if (type.equals(int[].class)) {
					// This and the array branches below build their result only from a String[]
					// source, converting element by element; any other source leaves the result
					// null.
					int[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new int[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toInteger(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				} else if (type.equals(long[].class)) {
					long[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new long[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toLong(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				} else if (type.equals(float[].class)) {
					float[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new float[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toFloat(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				} else if (type.equals(double[].class)) {
					double[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new double[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toDouble(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				} else if (type.equals(Integer[].class)) {
					Integer[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new Integer[length];
						for (int i = 0; i < length; i++) {
							t[i] = new Integer(Tools.toInteger(((String[]) srsValue)[i]));
						}
					}
					targetValue = t;
				} else if (type.equals(Long[].class)) {
					Long[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new Long[length];
						for (int i = 0; i < length; i++) {
							t[i] = new Long(Tools.toLong(((String[]) srsValue)[i]));
						}
					}
					targetValue = t;
				} else if (type.equals(Float[].class)) {
					Float[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new Float[length];
						for (int i = 0; i < length; i++) {
							t[i] = new Float(Tools.toFloat(((String[]) srsValue)[i]));
						}
					}
					targetValue = t;
				} else if (type.equals(Double[].class)) {
					Double[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new Double[length];
						for (int i = 0; i < length; i++) {
							t[i] = new Double(Tools.toDouble(((String[]) srsValue)[i]));
						}
					}
					targetValue = t;
				} else if (type.equals(java.util.Date[].class)) {
					Date[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new Date[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toDate(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				} else if (type.equals(BigDecimal[].class)) {
					BigDecimal[] t = null;
					if (srsValue.getClass().equals(String[].class)) {
						int length = ((String[]) srsValue).length;
						t = new BigDecimal[length];
						for (int i = 0; i < length; i++) {
							t[i] = Tools.toBigDecimal(((String[]) srsValue)[i]);
						}
					}
					targetValue = t;
				}
			} catch (Exception e) {
				// Any exception while converting, even in a single array element, makes the whole
				// result null.
				targetValue = null;
			}
		}

		return targetValue;
	}
	
}
