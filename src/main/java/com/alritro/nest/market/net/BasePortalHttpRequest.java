/*
 * Common base for the portal requests. It defaults to forced, takes its URL from the
 * MEAP_SERVER_HOST manifest meta-data, and puts the SSO ticket and bound tenant platformId into
 * the body. Subclasses then set the head interface and method.
 */
package com.alritro.nest.market.net;

import android.content.Context;

import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;
import com.alritro.nest.NSIMService;
import com.alritro.nest.bind.net.SPBindTenant;

public class BasePortalHttpRequest extends NSMeapHttpRequest {

	
	private static final long serialVersionUID = 1L;

	public BasePortalHttpRequest(Context context){
		this.setForce(true);
		String url = (String) AppUtil.getAppMetaData(context,
				"MEAP_SERVER_HOST");
		this.setUrl(url);
		String ssoTicketString = NSIMService.getInstance(context).getSSoTicket();
		this.getBody().putParameter("ssoTicket", ssoTicketString);
		String platformId="";
		platformId = SPBindTenant.BindTenantSP.getInstance(context).getBindTenantplatformId();
		this.getBody().putParameter("platformId",
				StringEndpoint.get(platformId));
	}
}
