package com.alritro.meap.api.sdk.excpt;

/**
 * 开放接口调用失败
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries either a plain message or a wrapped cause from decoding.
	 */
	public ApiException(String message) {
		super(message);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}
}
