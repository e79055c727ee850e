/*
 * Bean for a contact from the device, holding name, email, one phone number and an invited flag.
 * Because of the BEAN annotation, Parceler moves it through its getters and setters. Its wrapper
 * creates it with the no-argument constructor and fills it by setters, so both must stay.
 * PhonePair couples a number with its type.
 */
package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

/**
 * 本地联系人
 */
@Parcel(Parcel.Serialization.BEAN)
public class LocalContact {
	private String name;
	private String email;
	private String phoneNum;
	private boolean invited;

	public String getName() {
		return name;
	}

	public void setName(String displayName) {
		this.name = displayName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean isInvited) {
		this.invited = isInvited;
	}

	/**
	 * 用于保存该contact所有的电话，而且记录下来是什么类型的
	 */
	private List<PhonePair> phonePairs = new ArrayList<PhonePair>();

	public static class PhonePair {
		public PhonePair(String phone, int type) {
			this.phone = phone;
			this.type = type;
		}

		/**
		 * 电话号码
		 */
		public String phone;

		/**
		 * 电话号码类型，按照系统来
		 * @see android.provider.ContactsContract.CommonDataKinds.Phone#TYPE_MOBILE,android.provider.ContactsContract.CommonDataKinds.Phone#TYPE_WORK,
		 */
		public int type;
	}
}
