package com.alritro.meap.api.sdk.excpt;

/**
 * 请求未通过校验：带错误码和说明
 */
public class ApiRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String errCode;
	private final String errMsg;

	public ApiRuleException(String errCode, String errMsg) {
		// Message joins both parts, e.g. code "40" and text "bad" give "40:bad".
		super(errCode + ":" + errMsg);
		this.errCode = errCode;
		this.errMsg = errMsg;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
