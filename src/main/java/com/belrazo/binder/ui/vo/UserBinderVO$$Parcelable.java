/*
 * Carries a UserBinderVO through an Android Parcel: a presence marker, -1 for null or 1 otherwise,
 * then the item id and object id as strings. The Parcel constructor, reached through CREATOR,
 * reads them back in the same order into a new UserBinderVO. getParcel returns it, or null if null
 * was written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserBinderVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.UserBinderVO> {

	private com.belrazo.binder.ui.vo.UserBinderVO userBinder;

	public UserBinderVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.UserBinderVO read;
		// Only -1 means absent; any other value is read as a present object.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readUserBinderVO(parcel);
		}
		userBinder = read;
	}

	public UserBinderVO$$Parcelable(com.belrazo.binder.ui.vo.UserBinderVO userBinder) {
		this.userBinder = userBinder;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (userBinder == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeUserBinderVO(userBinder, parcel, flags);
		}
	}

	private com.belrazo.binder.ui.vo.UserBinderVO readUserBinderVO(android.os.Parcel parcel) {
		// Reads must follow the order of writeUserBinderVO, item id then object id, or the two ids
		// swap without any error.
		com.belrazo.binder.ui.vo.UserBinderVO result = new com.belrazo.binder.ui.vo.UserBinderVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	private void writeUserBinderVO(com.belrazo.binder.ui.vo.UserBinderVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.UserBinderVO getParcel() {
		return userBinder;
	}

	/**
	 * Android looks up this static field by name to rebuild the wrapper, and newArray sizes arrays
	 * for typed parcel reads.
	 */
	public static final UserBinderVOCreator CREATOR = new UserBinderVOCreator();

	public static final class UserBinderVOCreator implements Parcelable.Creator<UserBinderVO$$Parcelable> {
		@Override
		public UserBinderVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new UserBinderVO$$Parcelable(parcel);
		}

		@Override
		public UserBinderVO$$Parcelable[] newArray(int size) {
			return new UserBinderVO$$Parcelable[size];
		}
	}
}
