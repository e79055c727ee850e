package com.alritro.nest.market.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 应用分类：分类id和名称。两个分类名称相同即视为同一分类。
 */
@Table(name = "RMADAppTypeModel")
public class AppTypeBean implements Serializable {
    /**
     * Transient keeps the static constant out of the table's columns.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    public String categoryId;
    public String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppTypeBean)) {
            return false;
        }
        String other = ((AppTypeBean) o).categoryName;
        return categoryName == null ? other == null : categoryName.equals(other);
    }

    @Override
    public int hashCode() {
        return categoryName == null ? 0 : categoryName.hashCode();
    }
}
