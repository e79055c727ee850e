/*
 * Describes one stored push setting for an app, kept in the RMADLightAppPushModel table through
 * xUtils annotations, holding the app id, the push value and a push id.
 */
package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * desc   : 自断配置Push 配置信息
 */
@Table(name = "RMADLightAppPushModel")
public class NSMeapPush implements Serializable {

	public NSMeapPush() {
	}

	public NSMeapPush(String appID, String push) {
		this.appID=appID;
		this.push = push;
	}

	public NSMeapPush(String appID, String push,String pushID) {
		this.appID=appID;
		this.push = push;
		this.pushID = pushID;
	}

	/**
	 * Row id handled by the database library; no accessor exists for it.
	 */
	@Id
	private int meap_id;

	private String ext1;

	private String ext2;

	/**
	 * Field initializers run before constructor bodies, so new NSMeapPush("a","p") keeps "default"
	 * here, while the three-argument constructor replaces it.
	 */
	public String pushID = "default";

	public String appID;

	public String push;
	
	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPush() {
		return push;
	}

	public void setPush(String push) {
		this.push = push;
	}

	
}
