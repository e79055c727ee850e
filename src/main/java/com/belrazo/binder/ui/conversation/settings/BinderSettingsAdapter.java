/*
 * Adds notification, description and action rows to the base settings table, and handles the
 * notification checkbox. After the base constructor builds its groups, this one places the
 * notification row first in the second group. It then appends a description group and an action
 * group when the provider and flags allow. Binding extends the base cell binding with per-row
 * handling. Checkbox changes return through onCheckedChanged, which finds the row by the IndexPath
 * stored as the checkbox tag. That path updates the notification item and the provider.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.belrazo.binder.R;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;

import java.util.ArrayList;
import java.util.List;

public class BinderSettingsAdapter extends BinderInfoBaseAdapter implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Always created in the constructor, so isNotificationsOn only returns its default while
     * construction is unfinished.
     */
    private UITableCellItem notificationCellItem;
    private UITableCellItem editCellItem;
    /**
     * Null unless the duplication option is on and the binder is not a conversation; updateInfo
     * skips it then.
     */
    private UITableCellItem duplicateCellItem;

    public BinderSettingsAdapter(BinderSettingsProvider dataProvider) {
        super(dataProvider);

        notificationCellItem = new UITableCellItem();
        notificationCellItem.setAccessory(AccessoryType.NONE);
        notificationCellItem.setTitleResId(R.string.Notifications);
        notificationCellItem.setId(ROW_PUSH_NOTIFICATION);
        // The base leaves group1 null when it skipped the category group, so a fresh group is
        // appended here.
        if (group1 == null) {
            group1 = new ArrayList<UITableCellItem>();
            groups.add(group1);
        }
        // Index 0 puts the notification row above the category row when both exist.
        group1.add(0, notificationCellItem);

        if (dataProvider.isBinderOwner()
                && Flaggr.getInstance().isEnabled(R.bool.enable_binder_description)
                && !dataProvider.isConversation()) {
            initDescriptionGroup();
        }

        if (Flaggr.getInstance().isEnabled(R.bool.enable_edit_binder) || dataProvider.isConversation()) {
            initActionGroup();
        }
    }

    @Override
    public void updateInfo(boolean canWrite) {
        // canWrite false disables the row and drops its accessory to NONE; true re-enables it with
        // a DISCLOSURE arrow.
        if (editCellItem != null) {
            editCellItem.setEnabled(canWrite);
            editCellItem.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }

        if (duplicateCellItem != null) {
            duplicateCellItem.setEnabled(canWrite);
            duplicateCellItem.setAccessory(canWrite ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
        }
    }

    private void initDescriptionGroup() {
        List<UITableCellItem> group = new ArrayList<>();
        UITableCellItem binderDescriptionCellItem = new UITableCellItem();
        binderDescriptionCellItem.setTitleResId(R.string.Binder_description);
        binderDescriptionCellItem.setId(ROW_BINDER_DESCRIPTION);
        binderDescriptionCellItem.setAccessory(AccessoryType.DISCLOSURE);
        group.add(binderDescriptionCellItem);
        groups.add(group);
    }

    private void initActionGroup() {
        // Appended even if no row is added, such as for a non-owner without leave rights and no
        // duplication option.
        List<UITableCellItem> group4 = new ArrayList<>();

        if (!mDataProvider.isConversation()) {
            if (MXUIFeatureConfig.hasBinderDuplicationOption()) {
                duplicateCellItem = new UITableCellItem();
                duplicateCellItem.setTitleResId(R.string.duplicate_this_conversation);
                duplicateCellItem.setId(ROW_DUPLICATE_BINDER);
                duplicateCellItem.setEnabled(mDataProvider.canWrite());
                duplicateCellItem.setAccessory(mDataProvider.canWrite() ? AccessoryType.DISCLOSURE : AccessoryType.NONE);
                group4.add(duplicateCellItem);
            }

            UITableCellItem cellItem = new UITableCellItem();
            if (mDataProvider.isBinderOwner()) {
                cellItem.setTitleResId(R.string.Delete);
                cellItem.setId(ROW_DELETE_BINDER);
                group4.add(cellItem);
            } else {
                // A non-owner who cannot leave gets no delete or leave row.
                if (mDataProvider.hasLeave()) {
                    cellItem.setTitleResId(R.string.Leave);
                    cellItem.setId(ROW_DELETE_BINDER);
                    group4.add(cellItem);
                }
            }
        } else {
            // Conversations always get exactly one row, titled Delete for the owner and Leave
            // otherwise, with id ROW_DELETE_CHAT.
            UITableCellItem cellItem = new UITableCellItem();
            if (mDataProvider.isBinderOwner()) {
                cellItem.setTitleResId(R.string.Delete);
            } else {
                cellItem.setTitleResId(R.string.Leave);
            }
            cellItem.setId(ROW_DELETE_CHAT);
            group4.add(cellItem);
        }
        groups.add(group4);

    }

    @Override
    public UITableHeaderItem headerItemForGroup(Context context, IndexPath indexPath) {
        return new UITableHeaderItem();
    }

    @Override
    public UITableCellView cellViewForRow(Context context, IndexPath indexPath,
            UITableCellItem cellItem, UITableCellView cellView) {
        UITableCellView cView = super.cellViewForRow(context, indexPath, cellItem, cellView);
        // The enabled state comes from the item, so rows disabled in updateInfo or for
        // conversations render disabled.
        cView.setEnabled(cellItem.isEnabled());

        int id = super.getItemId(indexPath);

        switch (id) {
        case ROW_COVER_IMAGE:
            // For an empty path this replaces the base class's cleared image with a team or
            // default thumbnail.
            if (cellItem.hasChanged()) {
                if (TextUtils.isEmpty(cellItem.getRightImgPath())) {
                    cView.setRightImage(mDataProvider.isTeamBinder() ? R.drawable.home_team_thumb_image
                            : R.drawable.home_default_thumb_image);
                } else {
                    cView.getRightImageView().setVisibility(View.VISIBLE);
                    MXImageLoader.loadSmallBinderCover(cView.getRightImageView(), cellItem.getRightImgPath(),
                            mDataProvider.isTeamBinder());
                }
            }
            break;
        case ROW_BINDER_DESCRIPTION:
            break;
        case ROW_PUSH_NOTIFICATION:
        case ROW_SEND_MESSAGES_SILENTLY:
            // The IndexPath tag lets onCheckedChanged map the checkbox back to its row.
            cView.getCheckBox().setTag(indexPath);
            cView.getCheckBox().setOnCheckedChangeListener(this);
            cView.setChecked(cellItem.isChecked());
            break;
        case ROW_DUPLICATE_BINDER:
            break;
        case ROW_DELETE_BINDER:
            // Only ROW_DELETE_BINDER gets red text; the conversation row ROW_DELETE_CHAT keeps the
            // default color.
            cView.getTitleView().setTextColor(Color.RED);
            break;
        }
        return cView;
    }

    public boolean isNotificationsOn() {
        return notificationCellItem != null ? notificationCellItem.isChecked() : false;
    }

    public void setNotificationsOn(boolean isOn) {
        if (notificationCellItem != null) {
            notificationCellItem.setChecked(isOn);
            // The provider stores the inverse flag, so turning notifications on sends false.
            mDataProvider.setSendNotificationOff(!isOn);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag was set in cellViewForRow; the row id is resolved from it.
        IndexPath indexPath = (IndexPath) buttonView.getTag();
        int id = super.getItemId(indexPath);
        // Only the notification row is handled; the silent-messages row is tagged and bound but
        // its changes are not acted on here.
        if (id == ROW_PUSH_NOTIFICATION) {
            setNotificationsOn(isChecked);
        }
    }

}
