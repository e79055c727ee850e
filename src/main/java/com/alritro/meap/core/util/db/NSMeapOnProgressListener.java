package com.alritro.meap.core.util.db;

/**
 * 批量写入的进度
 */
public interface NSMeapOnProgressListener {

	/**
	 * In insertAll, current counts successful inserts so far. In updateAll it counts entities
	 * processed. total is the list size in both.
	 */
	void onProgress(int current, int total);
}
