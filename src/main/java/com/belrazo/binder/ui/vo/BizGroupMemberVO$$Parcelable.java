package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BizGroupMemberVO for Parcel transport; a null value is written as a single -1.
 */
public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BizGroupMemberVO> {

	private com.belrazo.binder.ui.vo.BizGroupMemberVO value;

	public BizGroupMemberVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BizGroupMemberVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBizGroupMemberVO(parcel);
		}
		value = read;
	}

	public BizGroupMemberVO$$Parcelable(com.belrazo.binder.ui.vo.BizGroupMemberVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBizGroupMemberVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBizGroupMemberVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BizGroupMemberVO readBizGroupMemberVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BizGroupMemberVO result = new com.belrazo.binder.ui.vo.BizGroupMemberVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBizGroupMemberVO; reordering would swap the two ids.
	 */
	private void writeBizGroupMemberVO(com.belrazo.binder.ui.vo.BizGroupMemberVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BizGroupMemberVO getParcel() {
		return value;
	}

	public static final BizGroupMemberVOCreator CREATOR = new BizGroupMemberVOCreator();

	public static final class BizGroupMemberVOCreator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
		@Override
		public BizGroupMemberVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BizGroupMemberVO$$Parcelable(parcel);
		}

		@Override
		public BizGroupMemberVO$$Parcelable[] newArray(int size) {
			return new BizGroupMemberVO$$Parcelable[size];
		}
	}
}
