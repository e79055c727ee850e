package com.talvelio.api.lling.exception;

/**开门接口运行时异常*/
public class LlingException extends RuntimeException {

	/**
	 * Unchecked, so the open-door calls need not declare it.
	 */
	public LlingException(String message) {
		super(message);
	}
}
