package com.alritro.meap.core.exception;

/**
 * 服务器返回的业务错误（报文头 code 不为 0）
 */
public class NSMeapHttpServerErrorException extends NSMeapException {

	private static final long serialVersionUID = 1L;

	/** 服务器端错误码 */
	public int serverCode;
	/** 错误详情 */
	public String detail;
	/** 错误信息 */
	public String message;

	public NSMeapHttpServerErrorException(int serverCode, String detail, String message) {
		// getMessage() gives "code:message", e.g. 5 and "bad" give "5:bad". The public message
		// field holds only "bad".
		super(serverCode + ":" + message);
		this.serverCode = serverCode;
		this.detail = detail;
		this.message = message;
	}
}
