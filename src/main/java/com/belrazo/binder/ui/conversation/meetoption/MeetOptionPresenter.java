package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import java.util.List;

/**
 * The presenter of the screen that MeetOptionFragment runs.
 */
public interface MeetOptionPresenter extends MvpPresenter<MeetOptionView, UserBinder> {
    /**
     * Starts the meet with topic and the chosen participants.
     */
    void startMeet(String topic, List<ContactInfo<?>> participants, boolean change);
}
