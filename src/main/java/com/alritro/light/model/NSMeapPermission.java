/*
 * Describes one database row pairing an app id with a permission string, stored in the
 * RMADAppPermissionModel table through xUtils annotations; public fields and getters share the
 * values.
 */
package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "RMADAppPermissionModel")
public class NSMeapPermission implements Serializable{
	
	/**
	 * Row id managed by the database library; the class has no accessor for it.
	 */
	@Id
	private int meap_id;
	
	private String ext1;
	
	private String ext2;
	
	public String appID;
	
	public String permission;
	
	public NSMeapPermission(String appID,String permission){
		this.appID=appID;
		this.permission=permission;
	}
	
	/**
	 * Empty constructor lets the database library create instances by reflection when reading
	 * rows.
	 */
	public NSMeapPermission() {
	}
	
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

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
