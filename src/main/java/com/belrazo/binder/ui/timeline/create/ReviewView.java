/*
 * Callbacks a presenter uses to drive the review screen: list similar binders, open one, apply a
 * category, and report a successful restrict request with org status and invitees.
 */
package com.belrazo.binder.ui.timeline.create;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ReviewView extends MvpView {
    void showSimilarBinders(List<UserBinder> binders);

    void openBinder(UserBinder binder);

    void setUserCategory(UserCategory category);

    void onRestrictRequestSuccess(boolean isInSameOrg, InviteesVO inviteesVO);
}
