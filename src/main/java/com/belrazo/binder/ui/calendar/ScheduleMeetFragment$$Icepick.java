/*
 * Saves the fragment's mMeetInfo field into a Bundle under the key "mMeetInfo" and reads it back,
 * passing through the parent injector in both directions.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import com.belrazo.binder.ui.vo.MeetInfo;

import icepick.Injector;

@SuppressWarnings("ALL")
public class ScheduleMeetFragment$$Icepick<T extends ScheduleMeetFragment> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.calendar.ScheduleMeetFragment$$Icepick.");

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means there is no saved state, so mMeetInfo keeps its current value.
    if (state == null) {
      return;
    }
    target.mMeetInfo = (com.belrazo.binder.ui.vo.MeetInfo) H.getParcelable(state, "mMeetInfo");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "mMeetInfo", target.mMeetInfo);
  }
}
