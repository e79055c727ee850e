/*
 * Wraps an EntityVO so it can travel in an Android Parcel. writeToParcel writes a presence marker
 * and then the item id and object id. The Parcel constructor, reached through CREATOR, reads those
 * back in the same order into a fresh EntityVO. getParcel returns the wrapped value, which is null
 * when a null was written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.EntityVO> {

	private com.belrazo.binder.ui.vo.EntityVO entity;

	public EntityVO$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.EntityVO read;
		// Only -1 means null; any other marker counts as present, so the writer's 1 is never
		// checked exactly.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readEntity(parcel);
		}
		entity = read;
	}

	public EntityVO$$Parcelable(com.belrazo.binder.ui.vo.EntityVO entity) {
		this.entity = entity;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (entity == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeEntity(entity, parcel, flags);
		}
	}

	private com.belrazo.binder.ui.vo.EntityVO readEntity(android.os.Parcel parcel) {
		// Field order here must match writeEntity exactly, itemId then objectId, or the two
		// strings swap on the way back.
		com.belrazo.binder.ui.vo.EntityVO result = new com.belrazo.binder.ui.vo.EntityVO();
		result.setItemId(parcel.readString());
		result.setObjectId(parcel.readString());
		return result;
	}

	private void writeEntity(com.belrazo.binder.ui.vo.EntityVO source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getItemId());
		parcel.writeString(source.getObjectId());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.EntityVO getParcel() {
		return entity;
	}

	public static final EntityVOCreator CREATOR = new EntityVOCreator();

	public static final class EntityVOCreator implements Parcelable.Creator<EntityVO$$Parcelable> {
		@Override
		public EntityVO$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new EntityVO$$Parcelable(parcel);
		}

		@Override
		public EntityVO$$Parcelable[] newArray(int size) {
			return new EntityVO$$Parcelable[size];
		}
	}
}
