package com.alritro.meap.core.dmo;

import java.io.Serializable;

/**
 * DataBean 中一个带类型的值
 */
public interface IEndpoint extends Serializable {

	/**
	 * Each shown implementation returns one fixed constant here.
	 */
	EndpointEnum getEndpointEnum();

	Object getValue();

	/** 由目标对象设置值 */
	IEndpoint setByTarget(Object target);
}
