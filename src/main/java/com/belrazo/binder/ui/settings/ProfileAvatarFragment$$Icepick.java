/*
 * Copies the mPhotoTakenPath field of a ProfileAvatarFragment into and out of a Bundle through
 * Icepick's helper. restore ignores a null Bundle, so on a first launch the field is left
 * unchanged, and save chains to the superclass first.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;

import icepick.Injector;

// Generated code from Icepick. Do not modify!
public class ProfileAvatarFragment$$Icepick<T extends ProfileAvatarFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.settings.ProfileAvatarFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.mPhotoTakenPath = H.getString(state, "mPhotoTakenPath");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mPhotoTakenPath", target.mPhotoTakenPath);
  }
}
