package com.alritro.meap.core.exception;

/**
 * 文件已存在
 */
public class NSMeapFileAlreadyExistException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	public NSMeapFileAlreadyExistException() {
		super();
	}

	public NSMeapFileAlreadyExistException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying I/O error as the cause of the existing-file failure.
	 */
	public NSMeapFileAlreadyExistException(Throwable cause) {
		super(cause);
	}
}
