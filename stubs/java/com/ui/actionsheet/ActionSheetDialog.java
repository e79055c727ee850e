package com.ui.actionsheet;

import com.widget.actionsheet.ActionSheetFragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import net.londatiga.android.ActionItem;

import java.util.List;

/**
 * Stand-in for the app's ActionSheetDialog (a fork of an action-sheet library, not served): the
 * sheet itself is com.widget.actionsheet.ActionSheetFragment; the listener hears the chosen
 * action's id, and this builder also takes the items as setItems.
 */
public class ActionSheetDialog extends ActionSheetFragment<ActionSheetDialog> {
    public interface ActionSheetListener extends ActionSheetFragment.Listener<ActionSheetDialog> {
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder extends ActionSheetFragment.Builder<ActionSheetDialog> {
        Builder(FragmentManager manager) {
            super(manager, ActionSheetDialog::new);
        }

        public Builder setItems(List<ActionItem> items) {
            setActionItems(items);
            return this;
        }
    }
}
