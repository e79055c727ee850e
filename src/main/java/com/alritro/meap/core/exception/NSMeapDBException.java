package com.alritro.meap.core.exception;

/**
 * 数据库操作失败
 */
public class NSMeapDBException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapDBException() {
		super();
	}

	public NSMeapDBException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying database error as the cause.
	 */
	public NSMeapDBException(Throwable cause) {
		super(cause);
	}
}
