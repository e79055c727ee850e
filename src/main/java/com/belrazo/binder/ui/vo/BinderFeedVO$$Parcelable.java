package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a BinderFeedVO for Parcel transport; a null value is written as a single -1.
 */
public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.BinderFeedVO> {

	private com.belrazo.binder.ui.vo.BinderFeedVO value;

	public BinderFeedVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFeedVO read;
		// A leading -1 means null; otherwise the item id and object id follow.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readBinderFeedVO(parcel);
		}
		value = read;
	}

	public BinderFeedVO$$Parcelable(com.belrazo.binder.ui.vo.BinderFeedVO value) {
		this.value = value;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (value == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeBinderFeedVO(value, parcel, flags);
		}
	}

	/**
	 * Reads item id then object id, the same order writeBinderFeedVO uses; only these two fields
	 * survive the round trip.
	 */
	private com.belrazo.binder.ui.vo.BinderFeedVO readBinderFeedVO(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.BinderFeedVO result = new com.belrazo.binder.ui.vo.BinderFeedVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	/**
	 * Keep in step with readBinderFeedVO; reordering would swap the two ids.
	 */
	private void writeBinderFeedVO(com.belrazo.binder.ui.vo.BinderFeedVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.BinderFeedVO getParcel() {
		return value;
	}

	public static final BinderFeedVOCreator CREATOR = new BinderFeedVOCreator();

	public static final class BinderFeedVOCreator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
		@Override
		public BinderFeedVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new BinderFeedVO$$Parcelable(parcel);
		}

		@Override
		public BinderFeedVO$$Parcelable[] newArray(int size) {
			return new BinderFeedVO$$Parcelable[size];
		}
	}
}
