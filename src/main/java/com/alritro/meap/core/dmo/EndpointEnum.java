package com.alritro.meap.core.dmo;

/**
 * Endpoint 的类型
 */
public enum EndpointEnum {
	/**
	 * One constant per Endpoint kind, returned by getEndpointEnum.
	 */
	STRING, INTEGER, LONG, BOOLEAN, DECIMAL, FILE, TIME, CUSTOM
}
