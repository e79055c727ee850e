package com.alritro.nest.document.net;

import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

/**
 * Base of the document, mine and search requests: a forced portal request whose subclass sets the
 * URL and the ssoTicket itself.
 */
public class BasePortalHttpRequest extends NSMeapHttpRequest {
	private static final long serialVersionUID = 1L;

	public BasePortalHttpRequest() {
		// Set in the constructor, so every subclass request is sent forced.
		this.setForce(true);
	}
}
