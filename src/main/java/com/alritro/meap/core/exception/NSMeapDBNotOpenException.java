package com.alritro.meap.core.exception;

/**
 * 数据库未打开
 */
public class NSMeapDBNotOpenException extends NSMeapDBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends NSMeapDBException, so handlers that catch that type also catch this one.
	 */
	public NSMeapDBNotOpenException() {
		super();
	}

	public NSMeapDBNotOpenException(String message) {
		super(message);
	}

	public NSMeapDBNotOpenException(Throwable cause) {
		super(cause);
	}
}
