/*
 * Presenter contract for the binder settings screen, tied to a BinderSettingsView and a
 * UserBinderVO through MvpPresenter. The fragment forwards its actions here: onDeleteBinder to
 * ask, deleteBinder after confirmation, and updateBinderOptions with the title and cover path when
 * editing is done.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

public interface BinderSettingsPresenter extends MvpPresenter<BinderSettingsView, UserBinderVO> {
    boolean handleClickOnProfile(BinderMember member);

    boolean handleInviteMembers();

    boolean hasSDKUserProfileCallback();

    void updateBinderOptions(String title, String coverPath);

    void makeAsEditor(BinderMember member);

    void makeAsViewer(BinderMember member);

    void removeMember(BinderMember member);

    void reinvite(BinderMember member);

    void onBinderEmail();

    void onDeleteBinder();

    void done();

    void deleteBinder();

    void duplicateBinder(String name);

    void updateDescription(String description);

    void onBackStackChanged();
}
