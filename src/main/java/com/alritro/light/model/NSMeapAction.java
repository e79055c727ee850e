package com.alritro.light.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * desc   : 页面能响应的一个动作（main.xml 的 action），type 为其 data 类型，以逗号分隔
 */
@Table(name = "RMADLightAppActionModel")
public class NSMeapAction implements Serializable {

	/**
	 * meap_id has no getter or setter; it serves only as the table key, while the other three
	 * fields are read and written through accessors.
	 */
	@Id
	private int meap_id;
    private String htmlID;
    private String name;
    private String type;

    public String getHtmlID() {
        return htmlID;
    }

    public void setHtmlID(String htmlID) {
        this.htmlID = htmlID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
