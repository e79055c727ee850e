package com.alritro.nest.search.net.json;

import android.content.Context;

import com.alritro.inflater.JsonInflater;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端按关键字查询人员的结果：UserAccount[]
 */
public class SearchContactListJson {

    public static List<User> getList(Context context, DataBean dataBean) {
        List<User> list = new ArrayList<User>();
        // A null reply gives an empty list, never null.
        if (dataBean == null) {
            return list;
        }
        for (DataBean bean : list(dataBean, "UserAccount")) {
            User user = JsonInflater.getUser(bean);
            // Accounts the inflater can't turn into a User are dropped, so the list may be shorter
            // than the reply.
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    /** the beans at the path, none when the path's parent is missing */
    private static List<DataBean> list(DataBean dataBean, String path) {
        List<DataBean> beans = dataBean.getListDataBean(path);
        return beans == null ? new ArrayList<DataBean>() : beans;
    }
}
