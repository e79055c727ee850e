/*
 * Saves and restores BinderFragment's mSelectedTab and mIsExpanded in a Bundle for Icepick. save
 * writes both after the superclass state. restore does nothing on a null bundle; otherwise it
 * reads both back before delegating upward.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

import icepick.Injector;

public class BinderFragment$$Icepick<T extends com.belrazo.binder.ui.conversation.BinderFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mSelectedTab = H.getInt(state, "mSelectedTab");
    target.mIsExpanded = H.getBoolean(state, "mIsExpanded");
    super.restore(target, state);

  }


  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mSelectedTab", target.mSelectedTab);
    H.putBoolean(state, "mIsExpanded", target.mIsExpanded);
  }

}
