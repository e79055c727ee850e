package com.widget.actionsheet;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the app's ActionSheet (a fork of an action-sheet library, not served): the sheet
 * itself is {@link ActionSheetFragment}; the listener hears the chosen action's id.
 */
public class ActionSheet extends ActionSheetFragment<ActionSheet> {
    public interface ActionSheetListener extends ActionSheetFragment.Listener<ActionSheet> {
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    public static class Builder extends ActionSheetFragment.Builder<ActionSheet> {
        Builder(FragmentManager manager) {
            super(manager, ActionSheet::new);
        }
    }
}
