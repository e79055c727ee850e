/*
 * Saves and restores AddAvatarFragment's mPhotoTakenPath in a Bundle, so the camera photo path
 * survives the fragment being recreated before its activity result arrives.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;

import icepick.Injector;

public class AddAvatarFragment$$Icepick<T extends AddAvatarFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.settings.AddAvatarFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so the field keeps its current value.
    if (state == null) return;
    target.mPhotoTakenPath = H.getString(state, "mPhotoTakenPath");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mPhotoTakenPath", target.mPhotoTakenPath);
  }
}
