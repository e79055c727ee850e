/*
 * Carries one API call's data between building and decoding: the query parameter maps and URL set
 * while signing, and the response body, response parameters and downloaded file items. Calling
 * either response-parameter setter marks the holder as a download, which makes the client build
 * its response with FileCodec instead of a body codec.
 */
package com.alritro.meap.api.sdk;

import com.alritro.meap.api.sdk.pojo.FileItem;
import com.alritro.meap.api.sdk.pojo.TextHashMap;

import java.util.Map;

/**
 * @Description: 请求包装类
 *	
 */
public class RequestHolder {

	private String requestUrl; // 请求URL
	private String responseBody; // 响应body
	/**
	 * Starts false and is set true by setResponseParams or setResponsFileParams; nothing sets it
	 * back.
	 */
	private boolean isDowload = false;
	private TextHashMap protocalMustParams; // 协议必选参数(系统级参数)
	private TextHashMap protocalOptParams; // 协议可选参数(系统级参数)
	private TextHashMap applicationParams; // 请求的应用级参数
	private TextHashMap responsParams;
	private Map<String,FileItem>fileParams;
	
	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public boolean isDowload() {
		return isDowload;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public TextHashMap getProtocalMustParams() {
		return protocalMustParams;
	}

	public void setProtocalMustParams(TextHashMap protocalMustParams) {
		this.protocalMustParams = protocalMustParams;
	}

	public TextHashMap getProtocalOptParams() {
		return protocalOptParams;
	}

	public void setProtocalOptParams(TextHashMap protocalOptParams) {
		this.protocalOptParams = protocalOptParams;
	}

	public TextHashMap getApplicationParams() {
		return applicationParams;
	}

	/**
	 * The given map is wrapped in a new TextHashMap rather than stored directly.
	 */
	public void setApplicationParams(Map<String,String> applicationParams) {
		this.applicationParams = new TextHashMap(applicationParams);
	}

	public void setResponseParams(Map<String, String> params) {
		this.responsParams = new TextHashMap(params);
		this.isDowload = true;
	}
	
	public void setResponsFileParams(Map<String, FileItem> params) {
		this.fileParams = params;
		this.isDowload = true;
	}
	
	/**
	 * @Method: getAllParams
	 * @Description: 获得所有参数
	 */
	public TextHashMap getAllParams() {
		TextHashMap params = new TextHashMap();
		if ((protocalMustParams != null) && !protocalMustParams.isEmpty()) {
			params.putAll(protocalMustParams);
		}
		if ((protocalOptParams != null) && !protocalOptParams.isEmpty()) {
			params.putAll(protocalOptParams);
		}
		if ((applicationParams != null) && !applicationParams.isEmpty()) {
			params.putAll(applicationParams);
		}
		return params;
	}

	public TextHashMap getResponseParams() {
		return responsParams;
	}

	public Map<String, FileItem> getResponseFileParams() {
		return fileParams;
	}

}
