package com.alritro.light.response;

/**
 * 轻应用 JS 接口的应答：code 为 0 表示成功，obj 为结果
 */
public class JSApiResponse {

	public int code;

	/**
	 * obj may hold any type; its shape depends on the JS API answering.
	 */
	public Object obj;
}
