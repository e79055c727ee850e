/*
 * Operations the review screen asks of its presenter: creating a binder, checking invitees for
 * external members, and removing an external invitee.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.model.vo.UserBinderVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.Invitee;

public interface ReviewPresenter extends MvpPresenter<ReviewView, InviteesVO> {
    void createBinder(UserBinderVO userBinderVO);

    void checkIfExistExternalMember();

    void deleteExternalInvitee(Invitee invitee);
}
