package com.jn.jsbridge;

/**
 * 网页可调用的本地接口
 */
public interface BridgeHandler {

	/** 调用所需的权限名（如 LIGHT_USER_READ），不需要时为 null */
	String[] permission();

	/** 处理网页传来的数据，结果交给 function */
	void handler(String data, CallBackFunction function);
}
