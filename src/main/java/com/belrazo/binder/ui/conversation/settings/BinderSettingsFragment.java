/*
 * Settings screen for a binder. It turns table-cell taps into presenter calls, dialogs and pushed
 * panels, and redraws its rows when the presenter hands it a UserBinder. The adapter built in
 * getAdapter holds the row state that updateChildItems, the tap handlers and onDone read or
 * change. A cover picked in ChooseCoverFragment comes back through onActivityResult as a file path
 * kept in mCoverPath. Icepick saves that path across recreation, updateChildItems shows it in
 * preference to the binder's thumbnail, and onDone sends it to the presenter with the edited
 * title. Row actions that change the cover or copy the binder first pass a write-permission check.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.category.SelectCategoryFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.timeline.create.ChooseCoverFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import icepick.Icepick;
import icepick.State;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderSettingsFragment extends AbsBinderSettingsFragment implements OnCellClickListener {
    public static final String TAG = "binder_settings";
    /**
     * Path of a cover picked on this screen. It stays unset until a chooser result arrives, and
     * Icepick restores it so a recreated fragment keeps showing and submitting it.
     */
    @State
    String mCoverPath;

    private static Logger logger = LoggerFactory.getLogger(BinderSettingsFragment.class);
    /**
     * Assigned in getAdapter. onCellClick and onDone use it directly, while updateChildItems logs
     * and returns when it is still null.
     */
    protected BinderSettingsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores mCoverPath after the base state; on first creation the Bundle is null and the
        // field stays unset.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitView();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onInitView() {
    }

    /**
     * Subclasses may return false so that updateChildItems clears the category row instead of
     * filling it.
     */
    protected boolean isCategoryVisible() {
        return true;
    }

    /**
     * Returns true, so updateChildItems takes the branch that sets a cover path.
     */
    private boolean getBinderVOArgument() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    protected BinderInfoBaseAdapter getAdapter() {
        // Casts the presenter to BinderSettingsProvider, so the presenter in use must implement
        // that type. The new adapter is also kept in mAdapter for the tap and update handlers.
        mAdapter = new BinderSettingsAdapter((BinderSettingsProvider) mPresenter);
        return mAdapter;
    }

    @Override
    protected int getInviteType() {
        return 4;
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), view);
        // Row ids come from the adapter, and ids not listed below do nothing. Rows 2 (cover) and 7
        // (duplicate) pass checkWriteAndAlert first, so a read-only binder gets an alert instead
        // of the action.
        int rowid = mAdapter.getItemId(indexPath);
        switch (rowid) {
            case 2:
                if (checkWriteAndAlert(getActivity())) {
                    openCoverChooser();
                }
                break;
            case 3:
                // layoutMemberViews pushes SelectCategoryFragment with the current category.
                layoutMemberViews();
                break;
            case 4:
                toggleNotifications();
                break;
            case 7:
                if (checkWriteAndAlert(getActivity())) {
                    promptDuplicateBinder();
                }
                break;
            case 8:
                clickOnDelBinder();
                break;
            case 11:
                sendBinderEmail();
                break;
            case 12:
                showDescriptionEditor();
                break;
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mCoverPath after the base state so a picked cover survives recreation.
        Icepick.saveInstanceState(this, outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results go on, and handleChooseCoverResult then filters them by request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            handleChooseCoverResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void updateChildItems(UserBinder binder) {
        // Returns early with a log if getAdapter has not created the adapter yet.
        if (mAdapter == null) {
            logger.error("updateChildItems(), mAdapter is null");
            return;
        }

        mAdapter.setBinderTitle(BinderUtil.getDisplayTitle(binder));
        // When categories are hidden, the category row gets null instead of a title.
        if (isCategoryVisible()) {
            mAdapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(binder.getCategory()));
            if (mTableView != null) {
                mTableView.notifyDataSetChanged();
            }
        } else {
            mAdapter.setCategoryTitle(null);
        }

        if (getBinderVOArgument()) {
            // A cover the user picked wins. Otherwise the binder's thumbnail is used, or the
            // branding default when the thumbnail path is empty.
            if (!TextUtils.isEmpty(mCoverPath)) {
                mAdapter.setCoverImgPath(mCoverPath);
            } else {
                String coverPath = binder.getThumbnailPath();
                if (TextUtils.isEmpty(coverPath)) {
                    coverPath = Branding.getInstance().getDefaultBrandingCoverPath();
                }

                mAdapter.setCoverImgPath(coverPath);
            }
        } else {
            mAdapter.setCoverImgPath(null);
        }

        // Set notification options
        mAdapter.setNotificationsOn(!binder.isNotificationOff());

        mAdapter.updateInfo(binder.canWrite());

        // Refresh the table
        mTableView.notifyDataSetChanged();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // Matches the tag given in showDeleteBinderConfirmation, so only that dialog's positive
        // button deletes the binder.
        if ("delete_binder_confirm".equals(tag)) {
            if (mPresenter != null) {
                mPresenter.deleteBinder();
            }
        }
    }

    @Override
    public void showDeleteBinderConfirmation(UserBinder binder) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        String message;
        int positiveBtnResId;
        // An owner is warned that the chat ends and its history is deleted for every member, and
        // gets a Delete button. Anyone else is asked to leave and gets Leave. Either way the
        // confirmation reaches mPresenter.deleteBinder.
        if (binder.isOwner()) {
            message = ApplicationDelegate.getString(R.string.This_chat_will_be_ended_and_the_history_will_be_permanently_deleted_for_all_members_Do_you_want_to_continue);
            positiveBtnResId = R.string.Delete;
        } else {
            message = ApplicationDelegate.getString(R.string.Do_you_want_to_leave_chat);
            positiveBtnResId = R.string.Leave;
        }

        builder.setMessage(message);
        builder.setPositiveButton(positiveBtnResId, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.show(getFragmentManager(), "delete_binder_confirm");
    }

    /**
     * close current fragment or activity
     */
    @Override
    public void close() {
        // Closing goes through UIDevice.destroyAdaptiveUI on the host activity.
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Set new description.
     *
     * @param newDescription
     */
    void setDescription(String newDescription) {
        // With no presenter attached the new description is dropped.
        if (mPresenter != null) {
            mPresenter.updateDescription(newDescription);
        }
    }

    private void handleChooseCoverResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result is logged and nothing else happens.
        if (resultCode != Activity.RESULT_OK) {
            logger.error("onChooseBinderCoverResult(), requestCode={}, resultCode={}, data={}", requestCode, resultCode, data);
            return;
        }

        // Only handle the below requests
        if (requestCode != 101 && requestCode != 102 && requestCode != 103) {
            return;
        }

        // Close the current panel
        UIDevice.popFragment(getActivity());
        String path = null;
        // By this point the chooser panel has been popped. A null URI then skips the update,
        // leaving mCoverPath and the cover row unchanged.
        Uri uri = data.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            logger.info("onActivityResult(), scheme = " + scheme);

            if (scheme != null) {
                if (scheme.equals("content")) {
                    path = GalleryUtil.getFilePathFromContent(ApplicationDelegate.getContext(), uri);
                } else {
                    path = uri.getPath();
                }
            } else {
                path = uri.getPath();
            }

            logger.info("onActivityResult(), path = " + path);
            // Stored even when empty, so a failed lookup drops an earlier pick and
            // updateChildItems falls back to the thumbnail.
            mCoverPath = path;
            // Update cover in the UI
            if (mAdapter != null) {
                if (!TextUtils.isEmpty(path)) {
                    mAdapter.setCoverImgPath(path);
                } else {
                    logger.warn("onActivityResult(), path is empty");
                    mAdapter.setCoverImgPath(null);
                }

                // Refresh the table
                mTableView.notifyDataSetChanged();
            }
        }
    }

    private void layoutMemberViews() {
        SelectCategoryFragment f = new SelectCategoryFragment();
        Bundle b = new Bundle();
        // With no current category the picker gets an empty Bundle. Otherwise the category is
        // copied into a UserCategoryVO and wrapped with Parceler, because the Bundle needs a
        // Parcelable.
        if (mSelectCategory != null) {
            UserCategoryVO userCategoryVO = new UserCategoryVO();

            userCategoryVO.copyFrom(mSelectCategory);

            b.putParcelable("UserCategoryVO",
                    Parcels.wrap(userCategoryVO));
        }

        UIDevice.pushFragment(getActivity(), f, b, true, "select_category_fragment");
    }

    private void showDescriptionEditor() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        // Removes an editor left over from an earlier tap so that two dialogs with the same tag do
        // not stack.
        Fragment prev = fragmentManager.findFragmentByTag("descriptionEditor");
        if (prev != null) {
            ft.remove(prev);
        }

        //Create and show the dialog.
        ft.addToBackStack(null);

        String description = ((BinderSettingsProvider) mPresenter).getDescription();
        // A null or empty description becomes an empty string before it is handed to the editor.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }

        BinderDescriptionEditorFragment newFragment = BinderDescriptionEditorFragment.newInstance(description);
        // Makes this fragment the editor's target so the editor can reach back to it.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "descriptionEditor");
    }

    private void sendBinderEmail() {
        if (mPresenter != null) {
            mPresenter.onBinderEmail();
        }
    }

    private void toggleNotifications() {
        if (mAdapter != null) {
            // Only flips the adapter's flag and redraws; nothing is sent to the presenter here.
            mAdapter.setNotificationsOn(!mAdapter.isNotificationsOn());

            //refresh the row
            mTableView.notifyDataSetChanged();
        }
    }

    protected void clickOnDelBinder() {
        if (mPresenter != null) {
            mPresenter.onDeleteBinder();
        }
    }

    private void promptDuplicateBinder() {
        // The binder name is put into the copy-name string resource. The presenter is not called
        // if the resulting name is empty.
        String defaultName = getString(R.string._s_Copy, mUserBinder.getName());
        if (mPresenter != null && !TextUtils.isEmpty(defaultName)) {
            mPresenter.duplicateBinder(defaultName);
        }
    }

    private void openCoverChooser() {
        Fragment f = Fragment.instantiate(getActivity(), ChooseCoverFragment.class.getName(), null);
        // Request code 103 is one that handleChooseCoverResult accepts. The target lets the
        // chooser deliver its result to onActivityResult here.
        f.setTargetFragment(this, 103);
        UIDevice.pushFragment(getActivity(), f, null, false);
    }

    @Override
    protected void onDone() {
        super.onDone();
        // Sends the adapter's current title together with mCoverPath, which is null when no cover
        // was picked or restored.
        mPresenter.updateBinderOptions(mAdapter.getBinderTitle(), mCoverPath);
    }

    public boolean checkWriteAndAlert(Context context) {
        // Reads mUserBinder, so it must be set before a protected row is tapped. On denial it
        // shows an alert naming the binder and returns false.
        if (!mUserBinder.canWrite()) {
            MXAlertDialog.showAlert(context, context.getString(
                    R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder,
                    getBinderName()), null);
            return false;
        }
        return true;
    }

    public String getBinderName() {
        return BinderUtil.getDisplayTitle(mUserBinder);
    }
}
