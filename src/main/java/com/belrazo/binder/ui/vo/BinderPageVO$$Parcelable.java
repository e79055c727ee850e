package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderPageVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderPageVO> {

	private com.belrazo.binder.ui.vo.BinderPageVO value;

	public BinderPageVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderPageVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderPageVO(parcel);
		}
		value = read;
	}

	public BinderPageVO$$Parcelable(com.belrazo.binder.ui.vo.BinderPageVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderPageVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderPageVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderPageVO readBinderPageVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderPageVO result = new com.belrazo.binder.ui.vo.BinderPageVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderPageVO; reordering would swap the two ids.
	 */
	private void writeBinderPageVO(com.belrazo.binder.ui.vo.BinderPageVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderPageVO getParcel() {
		return value;
	}

	public static final BinderPageVOCreator CREATOR = new BinderPageVOCreator();

	public static final class BinderPageVOCreator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
		@Override
		public BinderPageVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderPageVO$$Parcelable(parcel);
		}

		@Override
		public BinderPageVO$$Parcelable[] newArray(int size) {
			return new BinderPageVO$$Parcelable[size];
		}
	}
}
