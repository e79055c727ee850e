package com.alritro.meap.api.sdk.support;

import com.alritro.meap.api.sdk.IResponse;
import com.alritro.meap.api.sdk.pojo.FileItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 开放接口响应的基类：没有错误码即成功。响应 JSON 按字段名解码（errorCode、msg 及子类字段）；body、params、fileParams 由客户端填入，不参与解码
 */
public abstract class AbstractResponse implements IResponse {

	private String errorCode;
	private String msg;
	/**
	 * transient keeps these out of Gson decoding and Java serialization, so JSON fields named body
	 * or params never fill them.
	 */
	private transient String body;
	private transient Map<String, String> params;
	private transient Map<String, FileItem> fileParams;

	@Override
	public boolean isSuccess() {
		// Any non-empty errorCode, even "0", counts as failure.
		return errorCode == null || errorCode.length() == 0;
	}

	@Override
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public Map<String, FileItem> getFileParams() {
		return fileParams;
	}

	@Override
	public void addFileParams(String key, FileItem value) {
		// Created on first add; getFileParams returns null until then.
		if (fileParams == null) {
			fileParams = new HashMap<String, FileItem>();
		}
		fileParams.put(key, value);
	}
}
