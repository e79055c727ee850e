package com.alritro.meap.api.sdk;

import com.alritro.meap.api.sdk.support.AbstractResponse;

/**
 * 开放接口的客户端（由 {@link ClientBuilder#build} 创建）
 */
public interface IClient {

	<T extends AbstractResponse> T execute(IRequest<T> request);

	<T extends AbstractResponse> T execute(IRequest<T> request, String sessionId);
}
