package com.alritro.nest.contacts.external;

import android.content.Context;

import com.alritro.nest.BaseFragment;

import java.util.Map;

/**
 * 通讯录模块接口服务
 * 
 */
public interface IContactsCI {

    /**
     * 通讯录首页
     * 
     * @return
     */
    public abstract BaseFragment launcher();

    /**
     * The interface gives no contract for this method, and the shown implementation does nothing
     * with the path.
     */
    public abstract void requestContact(String path);
    
    /**
     * 启动人员信息详情界面
     * 
     * @param mContext
     *            上下文
     * @param userId
     *            用户Id
     * @param title
     *            当前Activity界面的标题
     * @return void
     */
    public abstract void startUserDetailActivity(Context mContext,
            String userId, String title);

    /**
     * 根据用户id获取用户信息
     * 
     * @param context
     *            上下文
     * @param userId
     *            用户Id
     * @return Map<String,Object>
     */
    public abstract Map<String, Object> getUserInfoById(Context context,
            String userId);

    /**
     * 根据部门id获取部门信息
     * 
     * @param context
     *            上下文
     * @param departmentId
     *            部门Id
     * @return Map<String,Object>
     */
    public abstract Map<String, Object> getDepartmentInfoById(Context context,
            String departmentId);

    /**
     * 单选部门选择
     * 
     * @param context
     *            上下文
     * @param resultCode
     *            标记当前的请求码
     * @param title
     *            当前Activity界面的标题
     * @return void
     */
    public abstract void getDeptInfoByStartSingleSelectDeptActivity(
            Context context, int resultCode, String title);

}
