package com.alritro.meap.core.exception;

/**
 * SDK 异常的基类
 */
public class NSMeapException extends Exception {

	/**
	 * Checked exception, so callers must catch or declare every subclass.
	 */
	private static final long serialVersionUID = 1L;

	public NSMeapException() {
		super();
	}

	public NSMeapException(String message) {
		super(message);
	}

	public NSMeapException(Throwable cause) {
		super(cause);
	}
}
