package com.ralrelia.cipher;

/**密钥解码异常类*/
public class CipherException extends Exception {

	/**
	 * Carries no message or cause, so the type alone signals a failed decode.
	 */
	public CipherException() {
		super();
	}
}
