package com.widget.actionsheet;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the app's ActionSheetDialog (a fork of an action-sheet library, not served): the sheet
 * itself is {@link ActionSheetFragment}; the listener hears the chosen action's id.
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
    }
}
