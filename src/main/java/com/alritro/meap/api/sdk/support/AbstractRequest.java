package com.alritro.meap.api.sdk.support;

import com.alritro.meap.api.sdk.IRequest;
import com.alritro.meap.api.sdk.IResponse;
import com.alritro.meap.api.sdk.excpt.ApiRuleException;
import com.alritro.meap.api.sdk.pojo.TextHashMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 开放接口请求的基类：子类给出接口名、参数和响应类；putCustomParam 的参数放在 udfParams 中
 */
public abstract class AbstractRequest<T extends IResponse> implements IRequest<T> {

	protected TextHashMap udfParams;
	protected Long timestamp;
	protected String group;
	protected String version;
	/**
	 * The map is live: headers added through getHeaderMap stay on this request.
	 */
	private final Map<String, String> headerMap = new HashMap<String, String>();

	/**
	 * Does nothing by default; subclasses throw ApiRuleException to reject a request.
	 */
	@Override
	public void check() throws ApiRuleException {
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void putCustomParam(String key, String value) {
		// udfParams stays null until the first custom param, so readers must accept null; empty
		// values are dropped by TextHashMap.
		if (udfParams == null) {
			udfParams = new TextHashMap();
		}
		udfParams.put(key, value);
	}

	@Override
	public Map<String, String> getHeaderMap() {
		return headerMap;
	}
}
