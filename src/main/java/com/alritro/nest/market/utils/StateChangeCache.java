package com.alritro.nest.market.utils;

import com.alritro.meap.core.net.http.bigio.DataTransferThread;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用详情页按下载地址登记的下载监听
 */
public class StateChangeCache {
	public static final Map<String, DataTransferThread.NSMeapOnStateChangeListener> Detail_Cache =
			new HashMap<String, DataTransferThread.NSMeapOnStateChangeListener>();
}
