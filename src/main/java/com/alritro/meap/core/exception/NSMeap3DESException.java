package com.alritro.meap.core.exception;

/**
 * 3DES 加解密失败
 */
public class NSMeap3DESException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeap3DESException() {
		super();
	}

	public NSMeap3DESException(String message) {
		super(message);
	}

	/**
	 * Wraps the cipher failure. With no message given, getMessage() shows the cause's text.
	 */
	public NSMeap3DESException(Throwable cause) {
		super(cause);
	}
}
