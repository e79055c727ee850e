package com.alritro.meap.api.sdk;

import com.alritro.meap.api.sdk.pojo.FileItem;

import java.util.Map;

/**
 * @Description: 响应接口
 *		
 */
public interface IResponse {
	/**
     * @Method: isSuccess
     * @Description: 请求是否成功
     * @return: true成功、false失败
     */
	boolean isSuccess();
	
	/**
     * @Method: getErrorCode
     * @Description: 错误码
     */
	String getErrorCode();

	/**
     * @Method: getMsg
     * @Description: 错误信息
     */
	String getMsg();
	
	/**
     * @Method: getParams
     * @Description: 获取参数
     */
	public Map<String, String> getParams();
	
	/**
	 * File parts of a download response; unlike getBody, they are filled only when the response is
	 * a file download.
	 */
	public Map<String, FileItem> getFileParams();
	
	/**
     * @Method: getBody
     * @Description: 获取输出body数据
     */
	String getBody();
	/**
	 * 添加文件参数方法
	*/
	public void addFileParams(String key, FileItem value);
}
