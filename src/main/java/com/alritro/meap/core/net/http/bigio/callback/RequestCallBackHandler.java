package com.alritro.meap.core.net.http.bigio.callback;

/**
 * 传输进度的回调
 */
public interface RequestCallBackHandler {

	/**
	 * @param totalSize 总字节数
	 * @param current   已传输字节数
	 * @param force     是否必须通知
	 * @return false 时停止传输
	 */
	boolean updateProgress(int totalSize, int current, boolean force);
}
