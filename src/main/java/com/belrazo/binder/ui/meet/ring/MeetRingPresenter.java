package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the incoming meet ring screen, initialized with the meet's binder.
 */
public interface MeetRingPresenter extends MvpPresenter<MeetRingView, UserBinder> {
}
