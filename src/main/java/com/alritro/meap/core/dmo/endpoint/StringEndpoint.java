package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * String 型的 {@link IEndpoint}
 */
@DMT(suffix = StringEndpoint.END_WITH)
public final class StringEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "s";

	private static final long serialVersionUID = 1L;
	private String value;

	public static StringEndpoint get(String value) {
		StringEndpoint endpoint = new StringEndpoint();
		endpoint.value = value;
		return endpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.STRING;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// Any object is stored as its text, for example Integer 5 becomes "5". null stays null.
		value = target == null ? null : String.valueOf(target);
		return this;
	}
}
