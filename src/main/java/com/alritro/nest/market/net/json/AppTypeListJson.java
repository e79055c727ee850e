package com.alritro.nest.market.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用分类列表的json解析：List.AppCategory[{categoryId, categoryName}]
 */
public class AppTypeListJson {

	public static List<AppTypeBean> getAppTypeList(DataBean dataBean) {
		List<AppTypeBean> list = new ArrayList<AppTypeBean>();
		if (dataBean == null) {
			return list;
		}
		List<DataBean> beans = dataBean.getListDataBean("List.AppCategory");
		if (beans == null) {
			return list;
		}
		NSMeapLogger.i("AppCategory.size() :: " + beans.size());
		for (DataBean bean : beans) {
			AppTypeBean type = new AppTypeBean();
			if (bean.getEndpointValue("categoryId") != null) {
				type.setCategoryId(String.valueOf(bean.getEndpointValue("categoryId")));
			}
			if (bean.getEndpointValue("categoryName") != null) {
				type.setCategoryName((String) bean.getEndpointValue("categoryName"));
			}
			list.add(type);
		}
		return list;
	}
}
