/*
 * Declares how raw response values become plain values, entity objects or typed entity lists, and
 * whether a value holds a return field.
 */
package com.alritro.meap.api.sdk.codec;

import com.alritro.meap.api.sdk.excpt.ApiException;

import java.util.List;

/**
 * 反序列化 数据 成实体类
 * 
 */
public interface Reader {

	Object getPrimitiveObject(Object value);

	boolean hasReturnField(Object value);

	Object getObject(Object value, Class<?> type) throws ApiException;

	 List<?> getListObjects(Object value, Object sub, Class<?> entityClazz)
	 		throws ApiException;
}
