package com.alritro.meap.api.sdk.codec;

import com.alritro.meap.api.sdk.IResponse;
import com.alritro.meap.api.sdk.excpt.ApiException;

/**
 * 把响应文本解码为响应对象
 */
public interface ICodec<T extends IResponse> {

	/**
	 * body may be null or blank; parse failures surface as ApiException.
	 */
	T decode(String body) throws ApiException;
}
