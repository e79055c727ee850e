package com.alritro.light.model;

import java.io.Serializable;

/**
 * desc   : 打开轻应用的意图：按 toKey（应用）或 action 找应用，html 为要打开的页面，data 为带给页面的数据
 */
public class NSMeapIntent implements Serializable {

	/**
	 * Fixed serialization id: serialized instances stay readable across field changes only while
	 * it is kept.
	 */
	private static final long serialVersionUID = 1L;
    private String action;
    private String toKey;
    private String html;
    private String data;

    public String getAction() {
        return action;
    }

    public String getToKey() {
        return toKey;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
