package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.market.bean.PortalBean;

/**
 * 门户版本信息的json解析：portal{android, androidVersion, updateInfo, isEnforce, portalDesc}
 */
public class AppPortalJson {

	public static PortalBean getPortalBean(DataBean dataBean) {
		PortalBean bean = new PortalBean();
		DataBean portal = dataBean == null ? null : dataBean.getDataBean("portal");
		if (portal == null) {
			return bean;
		}
		bean.setAndroid((String) portal.getEndpointValue("android"));
		bean.setAndroidVersion((String) portal.getEndpointValue("androidVersion"));
		bean.setUpdateInfo((String) portal.getEndpointValue("updateInfo"));
		bean.setIsEnforce(AppCommentListJson.toInt(portal.getEndpointValue("isEnforce")));
		bean.setPortalDesc((String) portal.getEndpointValue("portalDesc"));
		return bean;
	}
}
