package com.alritro.meap.core.update;

import android.content.Context;

import com.alritro.nest.market.net.PortalUpdateRequest;

/**
 * 门户应用的版本检查与升级，即应用市场的 {@link PortalUpdateRequest}
 */
public class NSMeapUpdateManager extends PortalUpdateRequest {

	/**
	 * Behaves exactly as PortalUpdateRequest; nothing is overridden.
	 */
	public NSMeapUpdateManager(Context context) {
		super(context);
	}
}
