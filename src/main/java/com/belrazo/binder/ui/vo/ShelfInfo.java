/*
 * Pairs a category with its binders for display as a shelf, with an int type telling the six shelf
 * kinds apart. warp builds a shelf from a real category. warpFavorite and warpRecentPeople each
 * reuse one shared static instance, and getTitle recognises those two by identity before falling
 * back to the category.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * shelf 信息
 */
public class ShelfInfo {
    public static final int SHELF_TYPE_USER_DEFAULT_CATEGORY = 0;
    public static final int SHELF_TYPE_TEAM = 1;
    public static final int SHELF_TYPE_ORG = 2;
    public static final int SHELF_TYPE_USER_CATEGORY = 3;
    public static final int SHELF_TYPE_FAVORITE = 4;
    
    public static final int SHELF_TYPE_RECENT_PEOPLE = 5;
    
	private UserCategory shelfObject;
	private List<UserBinder> shelfList;
	private int type;
	
	public ShelfInfo(UserCategory obj, List<UserBinder> list) {
		setShelfObject(obj);
		setShelfList(list);
	}

    /**
     * The category must be non-null. Checks run in order, so a category that is both default and
     * team counts as default; one matching none is a plain user category. The binder list starts
     * empty for the caller to fill.
     */
    public static ShelfInfo warp(UserCategory category){
        ShelfInfo shelfInfo = new ShelfInfo(category, new ArrayList<UserBinder>());
        if(category.isDefault()){
            shelfInfo.setType(SHELF_TYPE_USER_DEFAULT_CATEGORY);
        }else if(category.isTeam()){
            shelfInfo.setType(SHELF_TYPE_TEAM);
        }else if(category.isOrg()){
            shelfInfo.setType(SHELF_TYPE_ORG);
        }else{
            shelfInfo.setType(SHELF_TYPE_USER_CATEGORY);
        }
        return shelfInfo;
    }

    public static ShelfInfo mockFavoriteCategory = new ShelfInfo(null, new ArrayList<UserBinder>());

    /**
     * Returns the same object every time and empties its list, so binders an earlier caller filled
     * in are gone after each call.
     */
    public static ShelfInfo warpFavorite(){
        mockFavoriteCategory.setType(SHELF_TYPE_FAVORITE);
        ((List<UserBinder>)mockFavoriteCategory.getShelfList()).clear();
        return mockFavoriteCategory;
    }
    
    public static ShelfInfo mockRecentPeople = new ShelfInfo(null, new ArrayList<UserBinder>());

    public static ShelfInfo warpRecentPeople(){
        mockRecentPeople.setType(SHELF_TYPE_RECENT_PEOPLE);
        ((List<UserBinder>)mockRecentPeople.getShelfList()).clear();
        return mockRecentPeople;
    }

    public UserCategory getShelfObject() {
        return shelfObject;
    }

    public void setShelfObject(UserCategory shelfObject) {
        this.shelfObject = shelfObject;
    }

    public List<UserBinder> getShelfList() {
        return shelfList;
    }

    public void setShelfList(List<UserBinder> shelfList) {
        this.shelfList = shelfList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle(){
        if(this == mockFavoriteCategory){
            return ApplicationDelegate.getString(R.string.Favorites);
        }
        if(this == mockRecentPeople){
            return ApplicationDelegate.getString(R.string.recent_people);
        }
        // Null when shelfObject is null and this is neither shared shelf; a default category shows
        // the localised default title rather than its own name.
        if(shelfObject instanceof UserCategory){
            return  shelfObject.isDefault() ?
                    ApplicationDelegate.getString(R.string.Default_Category) : shelfObject.getName();
        }
        return null;
    }
}
