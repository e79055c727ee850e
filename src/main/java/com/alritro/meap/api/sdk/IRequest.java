package com.alritro.meap.api.sdk;

import com.alritro.meap.api.sdk.excpt.ApiRuleException;
import com.alritro.meap.api.sdk.pojo.FileItem;

import java.util.Map;

/** * @Description: 请求接口 */
public interface IRequest<T extends IResponse> {

	/**
	 * @Method: check
	 * @Description: 业务参数校验
	 */
	void check() throws ApiRuleException;

	/**
	 * @Method: getApi
	 * @Description: 请求的API名称
	 */
	String getApi();

	/**
	 * @Method: getGroup
	 * @Description: 请求的API分组
	 */
	String getGroup();

	/**
	 * @Method: getVersion
	 * @Description: 请求的API版本
	 */
	String getVersion();

	/**
	 * @Method: getTimestamp
	 * @Description: 时间戳
	 */
	Long getTimestamp();

	/**
	 * @Method: putCustomParam
	 * @Description: 添加其它参数
	 */
	void putCustomParam(String key, String value);

	/**
	 * @Method: getParams
	 * @Description: 请求参数
	 */
	Map<String, String> getParams();

	/**
	 * @Method: getFileParams
	 * @Description: 上传文件参数
	 */
	Map<String, FileItem> getFileParams();

	/**
	 * @Method: getResponseClass
	 * @Description: 请求响应类
	 */
	Class<T> getResponseClass();
	
	/** 
	 * @Method: getHeaderMap 
	 * @Description: Header参数
	 */
	Map<String, String> getHeaderMap();
}
