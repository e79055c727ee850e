package com.alritro.meap.core.util.log;

import com.alritro.meap.core.NSMeapApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把日志追加写入应用目录下的 log/meap-日期.log
 */
public class NSMeapPrintToFileLogger implements NSMeapILogger {

	/**
	 * Indexed by level, where 2 to 7 match android.util.Log VERBOSE to ASSERT. A level outside 0
	 * to 7 throws ArrayIndexOutOfBoundsException, which the catch below does not handle.
	 */
	private static final String[] LEVELS = { "", "", "V", "D", "I", "W", "E", "A" };

	/**
	 * Synchronized so that lines from concurrent calls on this instance don't interleave in the
	 * file.
	 */
	@Override
	public synchronized void log(int level, String tag, String msg) {
		if (NSMeapApplication.getInstance() == null) {
			return;
		}
		File dir = new File(NSMeapApplication.getInstance().getFilesDir(), "log");
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		// One Date is used for both the file name and the timestamp, so an entry written at
		// midnight lands in the file for its own day.
		Date now = new Date();
		File file = new File(dir, "meap-" + new SimpleDateFormat("yyyyMMdd").format(now) + ".log");
		try {
			// true appends to the day's file instead of truncating it.
			FileWriter writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(now) + " " + LEVELS[level] + "/" + tag + ": " + msg + "\n");
			writer.close();
		} catch (IOException e) {
			// 写不了文件时只留 logcat
		}
	}
}
