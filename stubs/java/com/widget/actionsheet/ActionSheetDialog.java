package com.widget.actionsheet;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the app's ActionSheetDialog (a fork of an action-sheet library, not served): see
 * {@link ActionSheetFragment}; the listener hears the chosen action's id.
 */
public class ActionSheetDialog extends ActionSheetFragment {
    public interface ActionSheetListener {
        void onDismiss(ActionSheetDialog actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheetDialog actionSheet, int itemID);
    }

    private ActionSheetListener listener;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    protected void onItemClick(int actionId) {
        if (listener != null) {
            listener.onOtherButtonClick(this, actionId);
        }
    }

    @Override
    protected void onSheetDismiss(boolean cancel) {
        if (listener != null) {
            listener.onDismiss(this, cancel);
        }
    }

    public static class Builder extends ActionSheetFragment.Builder<Builder, ActionSheetDialog, ActionSheetListener> {
        Builder(FragmentManager manager) {
            super(manager);
        }

        @Override
        protected ActionSheetDialog newSheet() {
            ActionSheetDialog sheet = new ActionSheetDialog();
            sheet.listener = listener;
            return sheet;
        }
    }
}
