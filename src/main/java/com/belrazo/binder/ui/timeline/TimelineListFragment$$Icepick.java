/*
 * Saves and restores the fragment's mSelectedBinderId in a Bundle under a key prefixed with this
 * class name, calling the parent injector after restoring and before saving.
 */
package com.belrazo.binder.ui.timeline;

// Generated code from Icepick. Do not modify!
public class TimelineListFragment$$Icepick<T extends com.belrazo.binder.ui.timeline.TimelineListFragment> extends icepick.Injector.Object<T> {
  private static final icepick.Injector.Helper H = new icepick.Injector.Helper("com.belrazo.binder.ui.timeline.TimelineListFragment$$Icepick.");
  @Override public void restore(T target, android.os.Bundle state) {
    // A null bundle, as on first creation, leaves the field as it is.
    if (state == null) return;
    target.mSelectedBinderId = H.getString(state, "mSelectedBinderId");
    super.restore(target, state);
  }

  @Override public void save(T target, android.os.Bundle state) {
    super.save(target, state);
    H.putString(state, "mSelectedBinderId", target.mSelectedBinderId);
  }
}
