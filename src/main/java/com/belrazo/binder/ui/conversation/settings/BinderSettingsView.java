/*
 * Operations the presenter calls on the settings screen, from refreshing the action bar, child
 * rows, category and member list to showing the binder email or delete confirmation, reporting
 * duplication and closing. The presenter holds it from onViewCreate until cleanup.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface BinderSettingsView extends MvpView {
    void updateActionBar(UserBinder binder);

    void close();

    void showBinderEmail(String email);

    void showDeleteBinderConfirmation(UserBinder binder);

    void updateCategory(UserCategory category);

    void onDuplicateBinderSuccess();

    void updateChildItems(UserBinder binder);

    void showMemberList(List<BinderMember> members, boolean canWrite);
}
