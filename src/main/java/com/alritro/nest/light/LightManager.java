package com.alritro.nest.light;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.home.bean.SysPlatform;
import com.alritro.nest.home.util.AppKeyConfig;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.util.OwnShareUtil;
import com.ov.opendoor.meilin.activity.OpenDoorKActivity;
import com.ov.opendoor.meilin.utils.SharedPreUtils;

/**
 * 轻应用入口: the one LightImpl that opens light apps in NSMeapRMADPluginActivity; the door-access
 * app (the Mine screen's 智能门禁 key) opens the door screens, for the bound park and the signed-in user.
 */
public class LightManager extends LightImpl {

	private static LightManager manager;

	private LightManager() {
	}

	/**
	 * Created lazily under the class lock, so every caller shares the one instance.
	 */
	public static synchronized LightManager getIntance() {
		if (manager == null) {
			manager = new LightManager();
		}
		return manager;
	}

	@Override
	public void startLightApp(Context activity, AppBean appBean) {
		if (AppKeyConfig.MINE_WIFI.equals(appBean.getAppKey())) {
			// A park must be bound before this app opens, because park is used without a null
			// check.
			SysPlatform park = SPBindTenant.BindTenantSP.getInstance(activity).getPlatformInfo();
			Intent intent = new Intent(activity, OpenDoorKActivity.class);
			intent.putExtra("community_id", park.id);
			intent.putExtra("community_name", park.platformName);
			// The user id reaches the door screens through their own preferences, not the intent.
			// The Context passed in must be an Activity for the cast below.
			SharedPreUtils.putString("member_id", OwnShareUtil.getInstance(activity).getUserId(), activity);
			((Activity) activity).startActivity(intent);
		} else {
			super.startLightApp(activity, appBean);
		}
	}
}
