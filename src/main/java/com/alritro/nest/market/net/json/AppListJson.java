/*
 * Turns a network response DataBean into a list of AppBean objects, one per entry under
 * "List.App". Each entry's endpoint values are read field by field, with a default used whenever a
 * value is absent. Dates are formatted as text, the app type and download URL are remapped from
 * the technology type, and preview files are joined into one string. Entries with an empty appKey
 * are dropped, and a null DataBean yields an empty list.
 */
package com.alritro.nest.market.net.json;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 对应用列表的json解析
 * 
 */
public class AppListJson {

	private static final String URL_APP = ",app,";

	private static final String URL_DOWNLOADREFER = "&downloadRefer=";

	/**
	 * 处理应用列表json的返回结果
	 * 
	 * @param dataBean
	 *            网络返回的数据对象
	 * 
	 */

	@SuppressWarnings("unchecked")
	public List<AppBean> appListJson(Context context, DataBean dataBean) {

		// Created before the null check so that callers always get a list, never null, even when
		// dataBean is null.
		List<AppBean> appBeanList = new ArrayList<AppBean>();
		if (dataBean != null) {
			NSIMService.getInstance(context).getSSoTicket();
			List<DataBean> dataBeanList = dataBean.getListDataBean("List.App");
			NSMeapLogger.i("dataBeanList.size() :: " + dataBeanList.size());
			for (int i = 0; i < dataBeanList.size(); i++) {

				DataBean bean = dataBeanList.get(i);

				// Each String field defaults to "" when its endpoint value is null; the casts
				// assume the endpoint holds a String, so a value of another type throws
				// ClassCastException.
				String appName = "";
				if (null != bean.getEndpointValue("appName")) {
					appName = (String) bean.getEndpointValue("appName");
				}

				String appKey = "";
				if (null != bean.getEndpointValue("appKey")) {
					appKey = (String) bean.getEndpointValue("appKey");
				}

				String appNumber = "";
				if (null != bean.getEndpointValue("versionNumber")) {
					appNumber = (String) bean.getEndpointValue("versionNumber");
				}

				// The Date is formatted by DateUtil with the pattern yyyy年MM月dd日; when the value
				// is absent, createTime stays "".
				String createTime = "";
				if (null != bean.getEndpointValue("versionCreateTime")) {
					Date time = (Date) bean.getEndpointValue("versionCreateTime");
					createTime = DateUtil.dateToString(time, "yyyy年MM月dd日");
				}

				String updateTime = "";
				if (null != bean.getEndpointValue("updateTime")) {
					Date time = (Date) bean.getEndpointValue("updateTime");
					updateTime = DateUtil.dateToString(time, "yyyy年MM月dd日");
				}

				String appType = "";
				if (null != bean.getEndpointValue("appType")) {
					appType = (String) bean.getEndpointValue("appType");
				}

				String appTypeName = "";
				if (null != bean.getEndpointValue("categoryName")) {
					appTypeName = (String) bean.getEndpointValue("categoryName");
				}

				String appDesc = "";
				if (null != bean.getEndpointValue("appDesc")) {
					appDesc = (String) bean.getEndpointValue("appDesc");
				}

				String appUrl = "";
				if (null != bean.getEndpointValue("downloadAppVersionFile")) {
					appUrl = (String) bean.getEndpointValue("downloadAppVersionFile");
				}

				String mainXml = "";
				if (null != bean.getEndpointValue("mainXml")) {
					mainXml = (String) bean.getEndpointValue("mainXml");
				}

				// Kept apart from appUrl because the type rules below may replace the download
				// file URL with this value.
				String url = "";
				if (null != bean.getEndpointValue("appUrl")) {
					url = (String) bean.getEndpointValue("appUrl");
				}

				// Types "3" and "4" are recomputed only when technologyType is present. A
				// technologyType of "1" gives "3", and any other value gives "4" and uses url in
				// place of appUrl when url is non-empty. For example, appType "3" with
				// technologyType "2" and a non-empty url becomes type "4" with appUrl = url.
				if (appType.equals("3") || appType.equals("4")) {

					if (null != bean.getEndpointValue("technologyType")) {
						String technologyType = (String) bean.getEndpointValue("technologyType");
						if ("3".equals(technologyType)) {
							appType = "4";

							if (!TextUtils.isEmpty(url)) {
								appUrl = url;
							}
						}else if ("2".equals(technologyType)) {
							appType = "4";
							if (!TextUtils.isEmpty(url)) {
								appUrl = url;
							}
							
						} else if ("1".equals(technologyType)) {
							appType = "3";
						} else {
							appType = "4";
							if (!TextUtils.isEmpty(url)) {
								appUrl = url;
							}
						}
					}
				} else if (appType.equals("2")) {

					if (!TextUtils.isEmpty(url)) {
						appUrl = url;
					}
				}

				String appFileToken = "";
				if (null != bean.getEndpointValue("appFileToken")) {
					appFileToken = (String) bean.getEndpointValue("appFileToken");
				}

				// The cast to Long is unboxed into a long, so the endpoint must hold exactly a
				// Long; an Integer there would throw ClassCastException.
				long appFileSize = 0;
				if (null != bean.getEndpointValue("downloadFileSize")) {
					appFileSize = (Long) bean.getEndpointValue("downloadFileSize");
				}

				String errorAppVersion = "";
				if (null != bean.getEndpointValue("errorAppVersion")) {
					errorAppVersion = (String) bean.getEndpointValue("errorAppVersion");
				}

				String appLogoFileUrl = "";
				if (null != bean.getEndpointValue("logoAppFile")) {
					appLogoFileUrl = (String) bean.getEndpointValue("logoAppFile");
				}

				// Defaults to 1 rather than 0 when isEnforce is absent, and the endpoint must hold
				// an Integer.
				int enforce = 1;
				if (null != bean.getEndpointValue("isEnforce")) {
					enforce = (Integer) bean.getEndpointValue("isEnforce");
				}

				long appLogoFileSize = 0;
				if (null != bean.getEndpointValue("appLogoFileSize")) {
					appLogoFileSize = (Long) bean.getEndpointValue("appLogoFileSize");
				}

				String versionSystem = "";
				if (null != bean.getEndpointValue("versionSystem")) {
					versionSystem = (String) bean.getEndpointValue("versionSystem");
				}

				String versionDesc = "";
				if (null != bean.getEndpointValue("versionDesc")) {
					versionDesc = (String) bean.getEndpointValue("versionDesc");
				}

				String score = "";
				if (null != bean.getEndpointValue("score")) {
					score = (String) bean.getEndpointValue("score");
				}

				int downloadCount = 0;
				if (null != bean.getEndpointValue("downloadCount")) {
					downloadCount = (Integer) bean.getEndpointValue("downloadCount");
				}

				String appVersionId = "";
				if (null != bean.getEndpointValue("appVersionId")) {
					appVersionId = (String) bean.getEndpointValue("appVersionId");
				}

				String createUserName = "";
				if (null != bean.getEndpointValue("appCreateUserName")) {
					createUserName = (String) bean.getEndpointValue("appCreateUserName");
				}

				String previewAppVersionFile = "";

				// Joins the list with commas and no trailing separator, so ["a.png", "b.png"]
				// becomes "a.png,b.png"; an empty list leaves the string "".
				List<String> list = (List<String>) bean.getListEndpointValue("previewAppVersionFile");
				if (list.size() > 0) {
					for (int j = 0; j < list.size(); j++) {
						if (j == list.size() - 1) {
							previewAppVersionFile += list.get(j);
						} else {
							previewAppVersionFile += list.get(j) + ",";
						}
					}
				}
				NSMeapLogger.d("list..............." + appName + list.size());

				String recommandAppFile = "";
				if (null != bean.getEndpointValue("recommandAppFile")) {
					recommandAppFile = (String) bean.getEndpointValue("recommandAppFile");
				}
				// Receives the possibly remapped appType and appUrl from the rules above, not the
				// raw endpoint values.
				AppBean appBean = new AppBean();
				appBean.setAppName(appName);
				appBean.setAppKey(appKey);
				appBean.setAppVersion(appNumber);
				appBean.setAppTypeCode(appType);
				appBean.setAppTypeName(appTypeName);
				appBean.setAppDesc(appDesc);
				appBean.setAppFileSize(appFileSize);
				appBean.setAppUrl(appUrl);
				appBean.setCreateTime(createTime);
				appBean.setUpdateTime(updateTime);
				appBean.setAppLogoFileUrl(appLogoFileUrl);
				appBean.setAppFileSize(appFileSize);
				appBean.setTechnologyType(appType);
				appBean.setEnforce(enforce);
				appBean.setVersionSystem(versionSystem);
				appBean.setVersionDesc(versionDesc);
				appBean.setAppVersionId(appVersionId);
				appBean.setScore(score);
				appBean.setDownloadCount(downloadCount);
				appBean.setAppCreateUserName(createUserName);
				appBean.setPreviewAppVersionFile(previewAppVersionFile);
				appBean.setRecommandAppFile(recommandAppFile);
				appBean.setMainXml(mainXml);
				// An entry without an appKey is built but not added, so the returned list can be
				// shorter than List.App.
				if (!TextUtils.isEmpty(appKey)) {
					appBeanList.add(appBean);
				}
			}
		}
		return appBeanList;
	}
}
