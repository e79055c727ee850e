/*
 * Writes LiveMeetFragment's mPanelId and mMeetLink into a Bundle and reads them back through
 * Injector.Helper, under keys made of this class's prefix plus the field name. save stores the
 * superclass's state first; restore returns early on a null bundle and reads its own fields before
 * delegating.
 */
package com.belrazo.binder.ui.meet;

import android.os.Bundle;

import icepick.Injector;

public class LiveMeetFragment$$Icepick<T extends com.belrazo.binder.ui.meet.LiveMeetFragment> extends Injector.Object<T> {
    private static final Injector.Helper H = new Injector.Helper("com.belrazo.binder.ui.meet.LiveMeetFragment$$Icepick.");
    @Override public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.mPanelId = H.getInt(state, "mPanelId");
        target.mMeetLink = H.getString(state, "mMeetLink");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putInt(state, "mPanelId", target.mPanelId);
        H.putString(state, "mMeetLink", target.mMeetLink);
    }
}
