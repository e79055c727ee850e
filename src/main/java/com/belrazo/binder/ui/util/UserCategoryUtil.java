package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.UserCategory;

import org.apache.commons.lang3.StringUtils;

/**
 * Compares user categories by identity or by non-empty id.
 */
public class UserCategoryUtil {

	public static boolean isSameCategory(UserCategory userCategory, UserCategory userCategory1){
		boolean isSameCategory = false;
		if(userCategory != null && userCategory1 != null){
			// Same instance is equal even when ids are empty; otherwise both ids must be
			// non-empty, so two categories without ids never match.
			if (userCategory == userCategory1) {
                isSameCategory = true;
            } else if (!StringUtils.isEmpty(userCategory.getId()) && !StringUtils.isEmpty(userCategory1.getId()))
                isSameCategory = userCategory.getId().equals(userCategory1.getId());
		}
		return isSameCategory;
	}
}
