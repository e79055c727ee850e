package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the floating meet window shown over other screens.
 */
public interface MeetFloatingPresenter extends MvpPresenter<MeetFloatingView, Void> {
}
