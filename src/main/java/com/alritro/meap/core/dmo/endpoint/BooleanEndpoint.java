package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * Boolean 型的 {@link IEndpoint}
 */
@DMT(suffix = BooleanEndpoint.END_WITH)
public final class BooleanEndpoint extends AbstractEndpoint {

	public static final String END_WITH = "b";

	private static final long serialVersionUID = 1L;
	private Boolean value;

	public static BooleanEndpoint get(Boolean value) {
		BooleanEndpoint endpoint = new BooleanEndpoint();
		endpoint.value = value;
		return endpoint;
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.BOOLEAN;
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	public void setValue(Boolean value) {
		this.value = value;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		// Other targets are true only for exactly "1" or "true". "TRUE" and "yes" give false.
		value = target == null ? null : (target instanceof Boolean ? (Boolean) target : Boolean.valueOf("1".equals(target.toString()) || "true".equals(target.toString())));
		return this;
	}
}
