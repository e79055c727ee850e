package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.nest.market.bean.AppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用版本检查结果的json解析：List.App[]，每项是一个有新版本的应用（upgrade 置 1）
 */
public class AppUpdateListJson {

	public List<AppBean> appVersionListJson(DataBean dataBean) {
		List<AppBean> list = new ArrayList<AppBean>();
		if (dataBean == null) {
			return list;
		}
		for (DataBean bean : list(dataBean, "List.App")) {
			String appKey = (String) bean.getEndpointValue("appKey");
			if (appKey == null || appKey.length() == 0) {
				continue;
			}
			AppBean app = new AppBean();
			app.setAppKey(appKey);
			app.setAppName(str(bean, "appName"));
			app.setAppVersion(str(bean, "versionNumber"));
			app.setAppTypeCode(str(bean, "appType"));
			app.setTechnologyType(str(bean, "appType"));
			app.setAppUrl(str(bean, "downloadAppVersionFile"));
			app.setMainXml(str(bean, "mainXml"));
			app.setAppVersionId(str(bean, "appVersionId"));
			app.setAppLogoFileUrl(str(bean, "logoAppFile"));
			Object size = bean.getEndpointValue("downloadFileSize");
			if (size instanceof Number) {
				app.setAppFileSize(((Number) size).longValue());
			}
			Object enforce = bean.getEndpointValue("isEnforce");
			app.setEnforce(enforce == null ? 1 : AppCommentListJson.toInt(enforce));
			app.setUpgrade(1);
			list.add(app);
		}
		return list;
	}

	private static String str(DataBean bean, String key) {
		Object value = bean.getEndpointValue(key);
		return value == null ? "" : String.valueOf(value);
	}

    /** the beans at the path, none when the path's parent is missing */
    private static List<DataBean> list(DataBean dataBean, String path) {
        List<DataBean> beans = dataBean.getListDataBean(path);
        return beans == null ? new ArrayList<DataBean>() : beans;
    }
}
