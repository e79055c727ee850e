/*
 * Static helpers that each build one swipe-menu item and add it to a caller-supplied SwipeMenu: a
 * delete item shown as an icon, and open and close items shown as white titles of size 16 on the
 * same background color. Every item is 90dp wide, converted to pixels for the context's screen
 * density.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.alritro.meap.core.util.device.DensityUtil;
import com.alritro.nest.view.listview.SwipeMenu;
import com.alritro.nest.view.listview.SwipeMenuItem;
import com.alritro.park.R;

/**
 * Function:左滑菜单工具类
 */
public class SwipMenuUtils {
	
	/**
	 * 添加删除菜单项
	 */
	public static void addDeleteMenu(Context mContext, SwipeMenu swipeMenu){
    	SwipeMenuItem deleteMenu = new SwipeMenuItem(mContext);
    	deleteMenu.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
				0x25)));
    	deleteMenu.setWidth(DensityUtil.dip2px(mContext, 90.0F));
    	deleteMenu.setIcon(R.mipmap.icon_document_menu_delete);
    	swipeMenu.addMenuItem(deleteMenu);
    }
	
	public static void addOpenMenu(Context mContext, SwipeMenu swipeMenu){
    	SwipeMenuItem openMenu = new SwipeMenuItem(mContext);
    	openMenu.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
    			0xCE)));
    	openMenu.setWidth(DensityUtil.dip2px(mContext, 90.0F));
    	openMenu.setTitle(mContext.getString(R.string.open_notification));
        openMenu.setTitleSize(16);
        openMenu.setTitleColor(Color.WHITE);
    	swipeMenu.addMenuItem(openMenu);
    }
	
	public static void addCloseMenu(Context mContext, SwipeMenu swipeMenu){
    	SwipeMenuItem openMenu = new SwipeMenuItem(mContext);
    	openMenu.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
    			0xCE)));
    	openMenu.setWidth(DensityUtil.dip2px(mContext, 90.0F));		
    	// Unlike the open item, this title is a fixed string rather than a string resource, so it
    	// does not follow the app's locale resources.
    	openMenu.setTitle("关闭免打扰");
        openMenu.setTitleSize(16);
        openMenu.setTitleColor(Color.WHITE);
    	swipeMenu.addMenuItem(openMenu);
    }

}
