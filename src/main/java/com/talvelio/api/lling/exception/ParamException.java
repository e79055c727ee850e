package com.talvelio.api.lling.exception;

/**开门参数错误*/
public class ParamException extends LlingException {

	/**
	 * A LlingException, so a handler for LlingException also catches parameter errors.
	 */
	public ParamException(String message) {
		super(message);
	}
}
