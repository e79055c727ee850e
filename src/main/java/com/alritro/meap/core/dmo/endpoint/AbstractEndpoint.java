package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.IEndpoint;

/**
 * Endpoint 基类
 */
public abstract class AbstractEndpoint implements IEndpoint {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		// A null value becomes the text "null".
		return String.valueOf(getValue());
	}
}
