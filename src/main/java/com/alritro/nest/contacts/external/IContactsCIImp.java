/*
 * Implements the contacts service in two ways: it starts contact screens through AppManager, and
 * it reads users, their departments and company data from the UcLibrayDBUtils database into plain
 * string-keyed maps. getUserInfoById assembles a nested map from three lookups, then calls
 * getDepartmentInfoById for the company entry, so both share one map layout for department data.
 * The two launch methods cast the given Context to Activity, so callers must pass an Activity.
 */
package com.alritro.nest.contacts.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录模块接口服务功能实现
 * 
 */
public class IContactsCIImp implements IContactsCI {

    /**
     * Returns null, so callers get no fragment from this service.
     */
    @Override
    public BaseFragment launcher() {
        return null;
    }

    @Override
    public void requestContact(String path) {

    }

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
    @Override
    public void startUserDetailActivity(Context mContext, String userId,
            String title) {

        // 显示用户详情
        Intent intent = new Intent(mContext, IMUserInfoActivity.class);
        // The shown user goes under "nid", while the signed-in user's id from NSIMService goes
        // under "user", so the screen receives both ids.
        intent.putExtra("to", "contact");
        intent.putExtra("title", title);
        intent.putExtra("nid", userId);
        intent.putExtra("user", NSIMService.getInstance(mContext).getNid());
        // The cast needs mContext to be an Activity; any other Context throws ClassCastException
        // before the screen opens.
        AppManager.getAppManager().startActivity((Activity) mContext, intent,
                title);
    }

    /**
     * 根据用户id获取用户信息
     * 
     * @param context
     *            上下文
     * @param userId
     *            用户Id
     * @return Map<String,Object>
     */
    @Override
    public Map<String, Object> getUserInfoById(Context context, String userId) {
        // Stays null only when a step throws, so null signals an exception, while an unknown
        // userId still yields a map whose "user" entry is empty.
        Map<String, Object> map = null;
        try {
            // 基本信息
            User user = UcLibrayDBUtils.getInstance(context).getUser(userId);
            // 扩展信息
            UserExpand userExpand = UcLibrayDBUtils.getInstance(context)
                    .getDbUtils().findById(UserExpand.class, userId);
            // 部门信息
            List<UserDeparment> userDeparments = UcLibrayDBUtils.getInstance(
                    context).getDbUtils()
                    .findAll(Selector.from(UserDeparment.class)
                            .where("userid", "=", userId));

            Map<String, Object> user_map = new HashMap<String, Object>();
            // Both the base row and the expansion row must exist; if either is missing, user_map
            // stays empty and no partial profile is returned.
            if (user != null && userExpand != null) {
                user_map.put("realName", user.getName());// 姓名
                user_map.put("minUserHead", user.getMinHeadURL());// 小头像
                user_map.put("maxUserHead", user.getMaxHeadURL());// 大头像
                user_map.put("userQualification", userExpand.getDegree());// 学历
                user_map.put("userSchool", userExpand.getSchool());// 毕业院校
                user_map.put("userInterest", userExpand.getFavourite());// 爱好
                user_map.put("userPhone", user.getLandlinePhone());// 固话
                user_map.put("userContractBegin", userExpand.getEntryTime());// 合同开始时间
                // The password key is always filled with an empty string and is never read from
                // the user record.
                user_map.put("password", "");// 密码
                user_map.put("userName", user.getEnglishName());// 用户名
                user_map.put("personSign", user.getPersonSign());// 个性签名
                user_map.put("nickName", user.getOtherName());// 昵称
                user_map.put("userEmail", user.getEmail());// 邮箱
                user_map.put("userMobile", user.getMobilePhone());// 移动电话
                user_map.put("userNativePlace", userExpand.getNativePlace());// 籍贯
                user_map.put("userSex", user.getSex());// 性别
                // The tenant id comes from NSIMService, not from the user's own row.
                user_map.put("tenantId", NSIMService.getInstance(context)
                        .getCompanyId());// 租户id
            }
            List<Map<String, Object>> agencyList = new ArrayList<Map<String, Object>>();
            // Builds one map per department link of the user, so a user in two departments gives
            // two entries in userAgencyJobs, in the order the query returns them.
            if (userDeparments != null) {
                for (UserDeparment userDep : userDeparments) {
                    Map<String, Object> agencyMap = new HashMap<String, Object>();
                    agencyMap.put("userId", userDep.getUserId());// 用户id
                    agencyMap.put("jobName", userDep.getPositionName());// 职位名称
                    agencyMap.put("agencyId", userDep.getDeptId());// 部门id
                    agencyMap.put("leaderName", userDep.getLeaderName());// 部门领导姓名
                    agencyMap.put("leaderMobile", userDep.getLeaderMobile());// 部门领导电话
                    agencyMap.put("agencyCode", userDep.getAgencyCode());// 部门编号
                    agencyMap.put("agencyName", userDep.getDeptName());// 部门名称
                    agencyMap.put("positionOrder", userDep.getPosition());// 职位排序
                    agencyMap.put("isAgencyLeader",
                            userDep.isAgencyLeader());// 是否是部门领导
                    agencyMap.put("isAgencyHead", userDep.isAgencyHead());// 是否是副部门领导
                    agencyList.add(agencyMap);
                }
            }

            // Result layout: "user" holds the profile map, "userAgencyJobs" holds the
            // per-department list and "userAgency" holds the department map for the company.
            map = new HashMap<String, Object>();
            map.put("userAgencyJobs", agencyList);
            map.put("user", user_map);

            List<Company> companys = NSIMService.getInstance(context)
                    .getCompanyInfo();
            // Only the first company in the list is used, and its company id is looked up as a
            // department id. "userAgency" is null when there is no company or when no department
            // row is found for that id.
            if (companys != null && companys.size() > 0) {
                Company company = companys.get(0);
                Map<String, Object> agency = getDepartmentInfoById(context,
                        company.getCompanyId());
                map.put("userAgency", agency);
            } else {
                map.put("userAgency", null);
            }

        } catch (Exception e) {
            map = null;
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Map<String, Object> getDepartmentInfoById(Context context,
            String departmentId) {
        // When getDepartment yields null, the method returns null instead of an empty map, and
        // getUserInfoById stores that null as-is under "userAgency".
        Department dept = UcLibrayDBUtils.getInstance(context).getDepartment(
                departmentId);
        Map<String, Object> agencyMap = null;
        if (dept != null) {
            agencyMap = new HashMap<String, Object>();
            agencyMap.put("agencyName", dept.getName());// 部门名称
            agencyMap.put("agencyInfo", dept.getReserve());// 部门简介
            agencyMap.put("agencyId", dept.getDeptNID());// 部门id
            agencyMap.put("headJobName", dept.getJob());// 直属领导的职位
            agencyMap.put("parentId", dept.getPareNID());// 父部门id
            agencyMap.put("headName", dept.getManager());// 部门的直接领导id
            agencyMap.put("agencyInfo", dept.getReserve());// 部门简介
            agencyMap.put("agencyLogo", dept.getMinHeadURL());// 部门头像
        }
        return agencyMap;
    }

    /**
     * getDeptInfoByStartSingleSelectDeptActivity：单选部门选择
     * 
     * @param context
     *            上下文
     * @param resultCode
     *            标记当前的请求码
     * @param title
     *            当前Activity界面的标题
     * @return void
     */
    @Override
    public void getDeptInfoByStartSingleSelectDeptActivity(Context context,
            int resultCode, String title) {
        
        // The flag switches HorOrganStructureActivity to single-department selection. resultCode
        // is passed on as the request code, and the context is again cast to Activity.
        Intent intent = new Intent(context, HorOrganStructureActivity.class);
        intent.putExtra("isDeptSingleSelectMode", true);
        AppManager.getAppManager().startActivityForResult((Activity) context,
                intent, resultCode, title);
    }
}
