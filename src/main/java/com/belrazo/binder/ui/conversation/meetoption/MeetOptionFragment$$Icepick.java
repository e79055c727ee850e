/*
 * Copies the fragment's two saved fields, mIsSelectedAll and mTopic, into a Bundle on save and
 * back out on restore, under keys prefixed by the class-name string held in H. Restore returns at
 * once when the bundle is null.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class MeetOptionFragment$$Icepick<T extends MeetOptionFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment$$Icepick.");
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.mIsSelectedAll = H.getBoolean(state, "mIsSelectedAll");
    target.mTopic = H.getString(state, "mTopic");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "mIsSelectedAll", target.mIsSelectedAll);
    H.putString(state, "mTopic", target.mTopic);
  }
}
