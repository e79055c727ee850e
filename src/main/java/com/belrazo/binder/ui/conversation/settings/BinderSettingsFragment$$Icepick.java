/*
 * Saves and restores the fragment's mCoverPath through a Bundle. save calls the parent first and
 * then writes the string. restore returns at once on a null Bundle; otherwise it reads the string
 * and then lets the parent restore its fields.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;

import icepick.Injector;

public class BinderSettingsFragment$$Icepick<T extends BinderSettingsFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.settings.BinderSettingsFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mCoverPath = H.getString(state, "mCoverPath");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mCoverPath", target.mCoverPath);
  }
}
