/*
 * Conversation version of the binder settings screen. It hides the category row, backs the table
 * with ConversationSettingsAdapter over the presenter and sends row 9 clicks straight to delete
 * handling. It ignores cover changes, and for two-member conversations it opens the invite
 * activity itself with a bundle carrying this binder's id instead of using the base invite flow.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import org.parceler.Parcels;

public class ConversationSettingsFragment extends BinderSettingsFragment {
    public static final String TAG = "conversation_settings";
    @Override
    protected boolean isCategoryVisible() {
        return false;
    }

    @Override
    protected BinderInfoBaseAdapter getAdapter() {
        // The adapter is kept in mAdapter for the row lookups in onCellClick; the cast needs the
        // presenter to implement BinderSettingsProvider, as BinderSettingsPresenterImpl does.
        mAdapter = new ConversationSettingsAdapter((BinderSettingsProvider) mPresenter);
        return mAdapter;
    }

    @Override
    public void onCellClick(View itemView, IndexPath indexPath) {
        // The keyboard is hidden before any row handling, including clicks that end up ignored.
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), itemView);

        // With no adapter the click is ignored.
        if (mAdapter != null) {
            int rowId = mAdapter.getItemId(indexPath);
            switch (rowId) {
                case 9:
                    clickOnDelBinder();
                    break;
                default:
                    super.onCellClick(itemView, indexPath);
                    break;
            }
        }
    }

    @Override
    protected void onBinderCoverChanged(String path) {
        // do nothing
    }

    @Override
    protected int getInviteType() {
        return 10;
    }

    @Override
    protected void clickOnInvite() {
        // If the email is not verified nothing happens; BinderSettingsPresenterImpl always reports
        // it as verified.
        if (((BinderSettingsProvider) mPresenter).isEmailVerified()) {
            // Only exactly two members gives this path; larger conversations fall through to the
            // base invite flow.
            if (((BinderSettingsProvider) mPresenter).isIndividualConversation()) {
                Bundle bundle = new Bundle();
                bundle.putInt("invite_type", 1);
                bundle.putBoolean("input_binder_topic", false);
                BinderObjectVO binderObjectVO = new BinderObjectVO();
                binderObjectVO.setObjectId(mUserBinder.getBinderId());
                bundle.putParcelable("invite_add_existing_members_by_binder_object_vo", Parcels.wrap(binderObjectVO));
                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.INVITE_ACTIVITY), bundle);
            } else {
                super.clickOnInvite();
            }
        }
    }
}
