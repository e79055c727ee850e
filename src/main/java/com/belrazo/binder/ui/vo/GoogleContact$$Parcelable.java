/*
 * Carries a GoogleContact through an Android Parcel. A -1 or 1 marker records whether a contact is
 * present, followed by name, invited flag and email in that order. These are read back in the same
 * order into a new GoogleContact. CREATOR is the hook Android uses to rebuild the wrapper, and
 * getParcel returns the contact, or null if null was written.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class GoogleContact$$Parcelable implements Parcelable, ParcelWrapper<com.belrazo.binder.ui.vo.GoogleContact> {

	private com.belrazo.binder.ui.vo.GoogleContact contact;

	public GoogleContact$$Parcelable(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.GoogleContact read;
		// Anything other than -1 is read as a present contact.
		if (parcel.readInt() == -1) {
			read = null;
		} else {
			read = readGoogleContact(parcel);
		}
		contact = read;
	}

	public GoogleContact$$Parcelable(com.belrazo.binder.ui.vo.GoogleContact contact) {
		this.contact = contact;
	}

	@Override
	public void writeToParcel(android.os.Parcel parcel, int flags) {
		if (contact == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writeGoogleContact(contact, parcel, flags);
		}
	}

	private com.belrazo.binder.ui.vo.GoogleContact readGoogleContact(android.os.Parcel parcel) {
		com.belrazo.binder.ui.vo.GoogleContact result = new com.belrazo.binder.ui.vo.GoogleContact();
		result.setName(parcel.readString());
		// The flag travels as an int, 1 for true and 0 for false; on reading only exactly 1 gives
		// true.
		result.setInvited(parcel.readInt() == 1 ? true : false);
		result.setEmail(parcel.readString());
		return result;
	}

	private void writeGoogleContact(com.belrazo.binder.ui.vo.GoogleContact source, android.os.Parcel parcel, int flags) {
		parcel.writeString(source.getName());
		parcel.writeInt(source.isInvited() ? 1 : 0);
		parcel.writeString(source.getEmail());
	}

	@Override
	public int describeContents() {
		// Zero declares that the content holds no file descriptors.
		return 0;
	}

	@Override
	public com.belrazo.binder.ui.vo.GoogleContact getParcel() {
		return contact;
	}

	public static final GoogleContactCreator CREATOR = new GoogleContactCreator();

	public static final class GoogleContactCreator implements Parcelable.Creator<GoogleContact$$Parcelable> {
		@Override
		public GoogleContact$$Parcelable createFromParcel(android.os.Parcel parcel) {
			return new GoogleContact$$Parcelable(parcel);
		}

		@Override
		public GoogleContact$$Parcelable[] newArray(int size) {
			return new GoogleContact$$Parcelable[size];
		}
	}
}
