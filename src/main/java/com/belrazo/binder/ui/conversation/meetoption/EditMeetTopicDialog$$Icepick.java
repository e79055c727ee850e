/*
 * Saves and restores the dialog's mTopic string in a Bundle through helper H, and chains to the
 * parent injector so inherited state is handled too.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class EditMeetTopicDialog$$Icepick<T extends com.belrazo.binder.ui.conversation.meetoption.EditMeetTopicDialog> extends Injector.Object<T> {
  private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.EditMeetTopicDialog$$Icepick.");
    
  @Override public void restore(T target, Bundle state) {
    // A null bundle means no saved state, so mTopic keeps its current value.
    if (state == null) {
      return;
    }
    target.mTopic = H.getString(state, "mTopic");
    super.restore(target, state);
  }
  
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mTopic", target.mTopic );
  }
  
}
