package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BizGroupUnitVO for Parcel transport; a null value is written as a single -1.
 */
public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BizGroupUnitVO> {

	private com.belrazo.binder.ui.vo.BizGroupUnitVO value;

	public BizGroupUnitVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BizGroupUnitVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBizGroupUnitVO(parcel);
		}
		value = read;
	}

	public BizGroupUnitVO$$Parcelable(com.belrazo.binder.ui.vo.BizGroupUnitVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBizGroupUnitVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBizGroupUnitVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BizGroupUnitVO readBizGroupUnitVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BizGroupUnitVO result = new com.belrazo.binder.ui.vo.BizGroupUnitVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBizGroupUnitVO; reordering would swap the two ids.
	 */
	private void writeBizGroupUnitVO(com.belrazo.binder.ui.vo.BizGroupUnitVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BizGroupUnitVO getParcel() {
		return value;
	}

	public static final BizGroupUnitVOCreator CREATOR = new BizGroupUnitVOCreator();

	public static final class BizGroupUnitVOCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
		@Override
		public BizGroupUnitVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BizGroupUnitVO$$Parcelable(parcel);
		}

		@Override
		public BizGroupUnitVO$$Parcelable[] newArray(int size) {
			return new BizGroupUnitVO$$Parcelable[size];
		}
	}
}
