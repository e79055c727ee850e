/*
 * Turns DataBean records into User, UserExpand, UserExtra, UserDeparment and Department model
 * objects by reading named values from each record and casting them to String or Integer. Every
 * method is static and shares no state. A null bean gives back a new, empty model object, not
 * null. Values that fail a cast outside a try block throw to the caller.
 */
package com.alritro.inflater;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.model.UserExpand;
import com.alritro.model.UserExtra;

/**
 * json文件数据查询 解析
 * 
 */
public class JsonInflater {

	/**
	 * 获取用户信息
	 */
	public static User getUser(DataBean bean) {
		User user = new User();
		if (bean != null) {
			user.setUserNID((String) bean.getEndpointValue("userId"));
			user.setName((String) bean.getEndpointValue("realName"));
			user.setOtherName((String) bean.getEndpointValue("nickName"));
			user.setEnglishName((String) bean.getEndpointValue("userName"));
			user.setMobilePhone((String) bean.getEndpointValue("userMobile"));
			user.setLandlinePhone((String) bean.getEndpointValue("userPhone"));
			user.setEmail((String) bean.getEndpointValue("userEmail"));
			user.setMinHeadURL((String) bean.getEndpointValue("minUserHead"));
			user.setMaxHeadURL((String) bean.getEndpointValue("maxUserHead"));
			user.setPersonSign((String) bean.getEndpointValue("personSign"));
			user.setSex((String) bean.getEndpointValue("userSex"));
			try {
				
				user.setLabels((String) bean.getEndpointValue("isExecutives"));
				user.setActiveStatus((String) bean.getEndpointValue("belrazoToken"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * 获取用户扩展属性
	 */
	public static UserExpand getUserExpand(DataBean bean) {
		UserExpand expand = new UserExpand();
		if (bean != null) {
			expand.setUserNID((String) bean.getEndpointValue("userId"));
			expand.setSchool((String) bean.getEndpointValue("userSchool"));
			expand.setDegree((String) bean.getEndpointValue("userQualification"));
			expand.setNativePlace((String) bean.getEndpointValue("userNativePlace"));
			expand.setFavourite((String) bean.getEndpointValue("userInterest"));
			String entryTime = (String) bean.getEndpointValue("userContractBegin");
			// Keeps only the first 10 characters, so a 16-character value becomes its leading 10.
			// Null values and values of 10 or fewer characters are stored unchanged.
			if (entryTime != null && entryTime.length() > 10) {
				entryTime = entryTime.substring(0, 10);
			}
			expand.setEntryTime(entryTime);
		}
		return expand;
	}

	/**
	 * 获取用户的扩展信息
	 */
	public static UserExtra getUserExtra(DataBean bean) {
		UserExtra expand = new UserExtra();
		if (bean != null) {
			// Each value is cast to String with no try block. A non-String value throws
			// ClassCastException to the caller.
			expand.setExtensionAgencyId((String) bean.getEndpointValue("extensionAgencyId"));
			expand.setUserId((String) bean.getEndpointValue("userId"));
			expand.setExtensionNameCh((String) bean.getEndpointValue("extensionNameCh"));
			expand.setExtensionNameEn((String) bean.getEndpointValue("extensionNameEn"));
			expand.setExtensionUserValue((String) bean.getEndpointValue("extensionUserValue"));
		}
		return expand;
	}

	/**
	 * 获取用户的部门岗位等信息
	 */
	public static UserDeparment getUserDepartment(DataBean bean, String userId) {
		UserDeparment deparment = new UserDeparment();
		if (bean != null) {
			deparment.setDeptId((String) bean.getEndpointValue("agencyId"));
			deparment.setUserId(userId);
			// Reads the dept id back, so it must come after setDeptId. Java string concatenation
			// joins the two ids, so "u1" and "d7" give "u1d7", and a null part becomes the text
			// "null".
			deparment.setId(userId + deparment.getDeptId());
			deparment.setDeptName((String) bean.getEndpointValue("agencyName"));
			deparment.setAgencyCode((String) bean.getEndpointValue("agencyCode"));
			deparment.setPositionName((String) bean.getEndpointValue("jobName"));
			deparment.setLeaderMobile((String) bean.getEndpointValue("leaderMobile"));
			deparment.setLeaderName((String) bean.getEndpointValue("leaderName"));
			// Only the exact string "1" gives true. A null, "0" or any other value gives false,
			// and calling equals on the literal avoids a NullPointerException when the value is
			// absent.
			deparment.setIsAgencyLeader("1".equals((String) bean.getEndpointValue("isAgencyLeader")));
			deparment.setIsAgencyHead("1".equals((String) bean.getEndpointValue("isAgencyHead")));
			// A missing positionOrder becomes -1. Any other value must be an Integer or the cast
			// throws.
			deparment.setPosition(bean.getEndpointValue("positionOrder") == null ? -1 : (Integer) bean
					.getEndpointValue("positionOrder"));
		}

		return deparment;
	}

	/**
	 * 获取部门信息
	 */
	public static Department getDepartment(DataBean bean) {
		Department department = new Department();
		if (bean != null) {
			department.setDeptNID((String) bean.getEndpointValue("agencyId"));
			department.setName((String) bean.getEndpointValue("agencyName"));
			// A missing agencyOrder defaults to 0 here, where getUserDepartment uses -1.
			department.setPosition(bean.getEndpointValue("agencyOrder") == null ? 0 : (Integer) bean.getEndpointValue("agencyOrder"));
			department.setPareNID((String) bean.getEndpointValue("parentId"));
			department.setReserve((String) bean.getEndpointValue("agencyInfo"));
			department.setManager((String) bean.getEndpointValue("headName"));
			department.setJob((String) bean.getEndpointValue("headJobName"));
			department.setMinHeadURL((String) bean.getEndpointValue("agencyLogo"));
			try {
				// If userCount is not an Integer, the exception is printed and the count stays
				// unset. The other department fields are already filled by then.
				department.setCount((Integer) bean.getEndpointValue("userCount"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return department;
	}

}
