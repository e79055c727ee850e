package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderMemberVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderMemberVO> {

	private com.belrazo.binder.ui.vo.BinderMemberVO value;

	public BinderMemberVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderMemberVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderMemberVO(parcel);
		}
		value = read;
	}

	public BinderMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BinderMemberVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderMemberVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderMemberVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderMemberVO readBinderMemberVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderMemberVO result = new com.belrazo.binder.ui.vo.BinderMemberVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderMemberVO; reordering would swap the two ids.
	 */
	private void writeBinderMemberVO(com.belrazo.binder.ui.vo.BinderMemberVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderMemberVO getParcel() {
		return value;
	}

	public static final BinderMemberVOCreator CREATOR = new BinderMemberVOCreator();

	public static final class BinderMemberVOCreator implements Parcelable.Creator<BinderMemberVO$$Parcelable> {
		@Override
		public BinderMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderMemberVO$$Parcelable(parcel);
		}

		@Override
		public BinderMemberVO$$Parcelable[] newArray(int size) {
			return new BinderMemberVO$$Parcelable[size];
		}
	}
}
