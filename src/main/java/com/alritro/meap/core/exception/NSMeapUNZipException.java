package com.alritro.meap.core.exception;

/**
 * 解压失败
 */
public class NSMeapUNZipException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapUNZipException() {
		super();
	}

	public NSMeapUNZipException(String message) {
		super(message);
	}

	/**
	 * Keeps the archive read error as the cause.
	 */
	public NSMeapUNZipException(Throwable cause) {
		super(cause);
	}
}
