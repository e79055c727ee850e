/*
 * Tag for a search condition pairing an id with an icon resource id; the title is optional and
 * stays null until setTitle is called.
 */
package com.belrazo.binder.ui.vo;

/**
 * 搜索条件标签
 */
public class SearchTag {
	private int id;
	private int iconResId;
    private String title;

	public SearchTag(int id, int iconResId) {
		this.id = id;
		this.iconResId = iconResId;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getIconResId() {
		return iconResId;
	}
	
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
