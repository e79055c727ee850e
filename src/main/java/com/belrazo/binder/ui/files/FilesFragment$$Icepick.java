/*
 * Copies the fragment's mLastViewMode into a state Bundle and back under a prefixed key; restore
 * does nothing on a null bundle and sets the field before calling the parent injector.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;

import icepick.Injector;

public class FilesFragment$$Icepick<T extends FilesFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.files.FilesFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mLastViewMode = H.getInt(state, "mLastViewMode");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mLastViewMode", target.mLastViewMode);
  }
}
