/*
 * Keeps the signed-in user's profile as string entries in one private SharedPreferences file,
 * reached through a single lazily created instance. Each setter writes one key and calls apply(),
 * so the new value is readable at once while the disk write happens in the background. Each getter
 * reads its key back with a default: an empty string for most fields, or "0" for the flag fields.
 * Department ids are joined into one comma-separated string on write and split again on read.
 * clear() empties the whole file.
 */
package com.alritro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登陆用户信息
 */
public class OwnShareUtil {

	private static OwnShareUtil util;
	private SharedPreferences preferences;

	private OwnShareUtil(Context context) {
		preferences = context.getSharedPreferences("own_info_container",
				Context.MODE_PRIVATE);

	}

	/**
	 * The first caller's Context creates the instance; later calls return that same object and
	 * ignore the Context they pass.
	 */
	public static OwnShareUtil getInstance(Context context) {
		if (util == null) {
			util = new OwnShareUtil(context);
		}
		return util;
	}

	public void setUserId(String userId) {
		preferences.edit().putString("userId", userId).apply();
	}

	public String getUserId() {
		return preferences.getString("userId", "");
	}

	public void setUserPhoto(String userImg) {
		preferences.edit().putString("userPhoto", userImg).apply();
	}
	
	public String getUserPhoto() {
		return preferences.getString("userPhoto", "");
	}

	public void setUserName(String userName) {
		preferences.edit().putString("userName", userName).apply();
	}

	public String getUserName() {
		return preferences.getString("userName", "");
	}

	public void setUserSex(String sex) {
		preferences.edit().putString("userSex", sex).apply();
	}

	public String getUserSex() {
		return preferences.getString("userSex", "");
	}

	public void setUserEntryTime(String userEntryTime) {
		preferences.edit().putString("userEntryTime", userEntryTime).apply();
	}

	public String getUseEntryTime() {
		return preferences.getString("userEntryTime", "");
	}
	

	public void setUserPhone(String phone) {
		preferences.edit().putString("userPhone", phone).apply();
	}

	public String getUserPhone() {
		return preferences.getString("userPhone", "");
	}

	public void setUserLandLinePhone(String landLinePhone) {
		preferences.edit()
				.putString("userLandLinePhone", landLinePhone).apply();
	}

	public String getUserLandLinePhone() {
		return preferences.getString("userLandLinePhone", "");
	}

	public void setUserEmail(String userEmail) {
		preferences.edit().putString("userEmail", userEmail).apply();
	}

	public String getUserEmail() {
		return preferences.getString("userEmail", "");
	}

	public void setApplyTelentId(String telentId) {
		preferences.edit().putString("applyTelentId", telentId).apply();
	}

	public String getApplyTelentId() {
		return preferences.getString("applyTelentId", "");
	}

	public void setisManager(String isManager) {
		preferences.edit().putString("isManager", isManager).apply();
	}

	/**
	 * Only the exact stored value "1" counts as a manager; a missing key falls back to "0", which
	 * returns false.
	 */
	public boolean isManager() {
		return "1".equals(preferences.getString("isManager", "0"));
	}
	

	public void setActiveStatus(String isActiveStatus) {
		preferences.edit().putString("isActiveStatus", isActiveStatus).apply();
	}

	/**
	 * Unlike isManager, this returns the raw stored string, or "0" when nothing has been stored
	 * yet.
	 */
	public String isActiveStatus() {
		return preferences.getString("isActiveStatus", "0");
	}
	

	public void setExecutives(String isExecutives) {
		preferences.edit().putString("Executives", isExecutives).apply();
	}

	public  String isExecutives() {
		return preferences.getString("Executives", "0");
	}
	
	public void setUserNativePlace(String nativePlace) {
		preferences.edit().putString("userNativePlace", nativePlace).apply();
	}

	public String getUserNativePlace() {
		return preferences.getString("userNativePlace", "");
	}
	
	public void setUserDegree(String indegree) {
		preferences.edit().putString("userDegree", indegree).apply();
	}

	public String getUserDegree() {
		return preferences.getString("userDegree", "");
	}
	
	public void setUserSchool(String school) {
		preferences.edit().putString("userSchool", school).apply();
	}

	public String getUserSchool() {
		return preferences.getString("userSchool", "");
	}

	public void setUserInterest(String interest) {
		preferences.edit().putString("userInterest", interest).apply();
	}

	public String getUserInterest() {
		return preferences.getString("userInterest", "");
	}

	/**
	 * Joins the ids with commas and trims the trailing comma, so {"a","b"} becomes "a,b,", then
	 * "a,b". The key "deparmentids" must stay spelled the same here and in getDepartmentIds.
	 */
	public void setDepartmentIds(String[] stringArray){
		String string="";
		for(String s:stringArray){
			string=string+s+",";
		}
		// An empty array leaves the string empty, and trimming it would call substring with an end
		// of -1, so the length check is needed.
		if(string.length()>0){
			string=string.substring(0,string.length()-1);
		}
		preferences.edit().putString("deparmentids", string).apply();
	}

	/**
	 * Splitting an empty stored string gives a one-element array holding "", not an empty array,
	 * so callers see at least one element.
	 */
	public String[] getDepartmentIds() {
		String[] string = preferences.getString("deparmentids", "")
				.split(",");
		return string;
	}
	public void setUserPersonSign(String userPersonSign) {
		preferences.edit().putString("userPersonSign", userPersonSign).apply();
	}

	public String getUserPersonSign() {
		return preferences.getString("userPersonSign", "");
	}
	
	public void setUserExtensions(String extensions) {
		preferences.edit().putString("userExtensions", extensions).apply();
	}

	public String getUserExtensions() {
		return preferences.getString("userExtensions", "");
	}
	
	/**
	 * This removes every key in "own_info_container" at once, including the department ids and all
	 * flags.
	 */
	public void clear() {
		preferences.edit().clear().apply();
	}
}
