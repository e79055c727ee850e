package com.alritro.meap.core.mvc.common;

import android.content.Context;

/**
 * 交给指令执行的请求：数据类型、数据和上下文
 */
public class NSMeapRequest {

	/** 数据类型 */
	public enum RequestDataType {
		/**
		 * getValue() gives the lowercase name ("url", "string"), unlike name(), which gives "URL".
		 */
		URL("url"), STRING("string");

		private final String value;

		RequestDataType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final RequestDataType type;
	private final Object data;
	private final Context context;

	/**
	 * Nothing is checked, so null data or context is stored as given.
	 */
	public NSMeapRequest(RequestDataType type, Object data, Context context) {
		this.type = type;
		this.data = data;
		this.context = context;
	}

	public RequestDataType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}

	public Context getContext() {
		return context;
	}
}
