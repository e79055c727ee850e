/*
 * Holds the fixed names and values of the request protocol: header names, the query parameter keys
 * that doPost writes, and the default format, signing method and charset.
 */
package com.alritro.meap.api.sdk;

/**
 * @Description: 常量
 *		
 */
public final class Constants {
	
	public static final String ACCEPT_ENCODING 				= "Accept-Encoding";
	public static final String CONTENT_ENCODING 			= "Content-Encoding";
	public static final String CONTENT_ENCODING_GZIP 		= "gzip";
	/**
	 * The API name is sent under this one-letter query key.
	 */
	public static final String API_KEY 						= "i";
	public static final String APPKEY_KEY 					= "appkey";
	public static final String TIMESTAMP_KEY 				= "timestamp";
	public static final String FORMAT_KEY 					= "format";
	public static final String SIGN_KEY 					= "sign";
	public static final String SESSION_ID_KEY 				= "sid";
	public static final String SIGNER_KEY 					= "signer";
	/**
	 * Default signing method; doPost omits the signer parameter when the configured method matches
	 * it.
	 */
	public static final String SIGN_METHOD_HMAC 			= "hmac";
	public static final String SIGN_METHOD_MD5 				= "md5";
	public static final String FORMAT_JSON 					= "json";
	public static final String FORMAT_XML 					= "xml";
	public static final String CHARSET_UTF8 				= "UTF-8";
	public static final String DATE_TIMEZONE 				= "GMT+8";
	public static final String DATE_TIME_FORMAT 			= "yyyy-MM-dd HH:mm:ss";
	public static final String ERROR_RESPONSE 				= "error_response";
}
