package com.alritro.meap.core.exception;

/**
 * 返回报文签名验证失败
 */
public class NSMeapIllegalSignException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapIllegalSignException() {
		super();
	}

	/**
	 * Raised when the returned signature does not match.
	 */
	public NSMeapIllegalSignException(String message) {
		super(message);
	}

	public NSMeapIllegalSignException(Throwable cause) {
		super(cause);
	}
}
