package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * java.math.BigDecimal 型的 {@link IEndpoint}
 */
@DMT(suffix = DecimalEndpoint.END_WITH)
public final class DecimalEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "d";

	private static final long serialVersionUID = 1L;
	private java.math.BigDecimal value;

	public static DecimalEndpoint get(java.math.BigDecimal value) {
		DecimalEndpoint endpoint = new DecimalEndpoint();
		endpoint.value = value;
		return endpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.DECIMAL;
	}

	@Override
	public java.math.BigDecimal getValue() {
		return value;
	}

	public void setValue(java.math.BigDecimal value) {
		this.value = value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// Goes through toString, so a Double 0.1 becomes 0.1 rather than its binary expansion. Bad
		// text throws NumberFormatException.
		value = target == null ? null : new java.math.BigDecimal(target.toString());
		return this;
	}
}
