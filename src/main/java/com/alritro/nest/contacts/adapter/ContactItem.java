package com.alritro.nest.contacts.adapter;

import android.content.Context;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;

/**
 * 通讯录列表的一行：type 0 分组标题，1 人员，2 部门；temp1 是人员的激活状态（"1"已激活）
 */
public class ContactItem {
    private int type;
    private String id;
    private String name;
    private String icon;
    private String temp1;
    private boolean checked;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 人员转成人员行
     */
    public static ContactItem convertFromUser(User user) {
        ContactItem item = new ContactItem();
        item.setType(HorOrganStructureRecycleViewAdapter.ITEM_VIEW_TYPE_USER);
        item.setId(user.getUserNID());
        item.setName(user.getName());
        item.setIcon(user.getMinHeadURL());
        item.setTemp1(user.getActiveStatus());
        item.setChecked(user.isChecked());
        return item;
    }

    /**
     * 人员行转回人员：优先取本地库中的完整人员信息
     */
    public static User convertFromItem(Context context, ContactItem item) {
        User user = null;
        try {
            user = UcLibrayDBUtils.getInstance(context).getUser(item.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) {
            user = new User();
            user.setUserNID(item.getId());
            user.setName(item.getName());
            user.setMinHeadURL(item.getIcon());
            user.setActiveStatus(item.getTemp1());
        }
        user.setChecked(item.isChecked());
        return user;
    }
}
