package com.alritro.plugin.error;

/**
 * 检查结果：code 为 0 表示通过，message 为说明
 */
public class ErrorMessage {

	private final int code;
	private final String message;

	public ErrorMessage(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	/** 是否通过（code 为 0） */
	public boolean isTrue() {
		// Any non-zero code, negative ones included, means not passed.
		return code == 0;
	}
}
