package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * Long 型的 {@link IEndpoint}
 */
@DMT(suffix = LongEndpoint.END_WITH)
public final class LongEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "l";

	private static final long serialVersionUID = 1L;
	private Long value;

	public static LongEndpoint get(Long value) {
		LongEndpoint endpoint = new LongEndpoint();
		endpoint.value = value;
		return endpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.LONG;
	}

	@Override
	public Long getValue() {
		return value;
	}

	public void setValue(Long value) {
		this.value = value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// A Number is truncated through longValue, so 3.9 gives 3. Text is not trimmed, so " 5"
		// throws NumberFormatException.
		value = target == null ? null : (target instanceof Number ? Long.valueOf(((Number) target).longValue()) : Long.valueOf(target.toString()));
		return this;
	}
}
