package com.widget.actionsheet;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the app's ActionSheet (a fork of an action-sheet library, not served): see
 * {@link ActionSheetFragment}; the listener hears the chosen action's id.
 */
public class ActionSheet extends ActionSheetFragment {
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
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

    public static class Builder extends ActionSheetFragment.Builder<Builder, ActionSheet, ActionSheetListener> {
        Builder(FragmentManager manager) {
            super(manager);
        }

        @Override
        protected ActionSheet newSheet() {
            ActionSheet sheet = new ActionSheet();
            sheet.listener = listener;
            return sheet;
        }
    }
}
