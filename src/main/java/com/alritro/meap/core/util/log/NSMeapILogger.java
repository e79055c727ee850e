package com.alritro.meap.core.util.log;

/**
 * 可加入 {@link com.alritro.meap.core.util.NSMeapLogger} 的日志器
 */
public interface NSMeapILogger {

	/**
	 * Called once per entry. The file logger uses level as an index into its labels, so it accepts
	 * only 0 to 7.
	 */
	void log(int level, String tag, String msg);
}
