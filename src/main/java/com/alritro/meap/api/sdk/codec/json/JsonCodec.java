package com.alritro.meap.api.sdk.codec.json;

import com.alritro.meap.api.sdk.IResponse;
import com.alritro.meap.api.sdk.codec.ICodec;
import com.alritro.meap.api.sdk.excpt.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 响应：按字段名映射到响应类（Gson）；空响应得到空对象
 */
public class JsonCodec<T extends IResponse> implements ICodec<T> {

	private final Class<T> clazz;

	public JsonCodec(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T decode(String body) throws ApiException {
		try {
			// A blank body and a body of JSON null both give a fresh instance from the no-arg
			// constructor, e.g. "  " or "null".
			T response = body == null || body.trim().length() == 0 ? null : new Gson().fromJson(body, clazz);
			return response != null ? response : clazz.newInstance();
		} catch (JsonParseException e) {
			// Gson and reflection failures are wrapped alike; a class without an accessible no-arg
			// constructor fails here.
			throw new ApiException(e);
		} catch (InstantiationException e) {
			throw new ApiException(e);
		} catch (IllegalAccessException e) {
			throw new ApiException(e);
		}
	}
}
