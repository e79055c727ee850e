package com.jn.jsbridge;

/**
 * 把结果（JSON 文本）交回调用方
 */
public interface CallBackFunction {

	/**
	 * data is JSON text, passed on as it is.
	 */
	void onCallBack(String data);
}
