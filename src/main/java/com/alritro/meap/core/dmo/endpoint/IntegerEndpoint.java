package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * Integer 型的 {@link IEndpoint}
 */
@DMT(suffix = IntegerEndpoint.END_WITH)
public final class IntegerEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "i";

	private static final long serialVersionUID = 1L;
	private Integer value;

	public static IntegerEndpoint get(Integer value) {
		IntegerEndpoint endpoint = new IntegerEndpoint();
		endpoint.value = value;
		return endpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.INTEGER;
	}

	@Override
	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// A Number is truncated through intValue, so 3.9 gives 3 and larger longs wrap. Text is
		// not trimmed, so " 5" throws.
		value = target == null ? null : (target instanceof Number ? Integer.valueOf(((Number) target).intValue()) : Integer.valueOf(target.toString()));
		return this;
	}
}
