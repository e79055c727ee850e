package com.alritro.meap.core.exception;

/**
 * RSA 加解密失败
 */
public class NSMeapRSAException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapRSAException() {
		super();
	}

	public NSMeapRSAException(String message) {
		super(message);
	}

	/**
	 * Keeps the key or cipher error as the cause.
	 */
	public NSMeapRSAException(Throwable cause) {
		super(cause);
	}
}
