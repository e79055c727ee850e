package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 轻应用的一个页面（main.xml 的 html），id 为 应用id/页面名
 */
@Table(name = "RMADLightAppHtmlModel")
public class NSMeapHtml implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id(column = "id")
	private String id;
	private String appID;
	private String name;
	/**
	 * Not a column of this table: actions live only in memory and are empty, not null, until set
	 * or filled.
	 */
	@Transient
	public List<NSMeapAction> actions = new ArrayList<NSMeapAction>();

	public String getId() {
		return id;
	}

	public String getAppID() {
		return appID;
	}

	/**
	 * Both setters rebuild id from appID and name, so call order does not matter; appID "a1" and
	 * name "home" give "a1/home". Until both are set, the missing half reads "null", e.g.
	 * "a1/null".
	 */
	public void setAppID(String appID) {
		this.appID = appID;
		this.id = appID + "/" + name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.id = appID + "/" + name;
	}

	public List<NSMeapAction> getActions() {
		return actions;
	}

	public void setActions(List<NSMeapAction> actions) {
		this.actions = actions;
	}
}
