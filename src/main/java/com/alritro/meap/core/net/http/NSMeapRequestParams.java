package com.alritro.meap.core.net.http;

/**
 * 请求报文的常量
 */
public final class NSMeapRequestParams {

	/**
	 * The same charset encodes request bodies, names the Content-Type charset and decodes
	 * responses.
	 */
	public static final String ENCODING = "UTF-8";

	private NSMeapRequestParams() {
	}
}
