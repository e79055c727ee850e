package com.ralrelia.keygen;

import java.io.IOException;

/**密钥格式错误异常类*/
public class CodeFormatException extends IOException {

	/**
	 * Keeps the parser that rejected the serial code; as an IOException it must be declared or
	 * caught.
	 */
	final CodeParser parser;

	public CodeFormatException(CodeParser parser, String detailMessage) {
		super(detailMessage);
		this.parser = parser;
	}
}
