package com.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import net.londatiga.android.ActionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Stand-in base of the app's action sheets (forks of an action-sheet library, not served): a
 * dialog at the bottom of the screen with a button per action and a cancel button. A tap on an
 * action reports its action id to the listener and closes the sheet; closing it without an action
 * reports a cancel. The concrete sheets ({@link ActionSheet}, {@link ActionSheetDialog} and
 * com.ui.actionsheet.ActionSheetDialog) only name their listener and builder.
 */
public abstract class ActionSheetFragment<S extends ActionSheetFragment<S>> extends DialogFragment {
    /** Hears a sheet: the chosen action's id, and its closing (cancel when no action was chosen). */
    public interface Listener<S> {
        void onDismiss(S actionSheet, boolean isCancel);

        void onOtherButtonClick(S actionSheet, int itemID);
    }

    private List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private boolean cancelableOnTouchOutside;
    private Listener<S> listener;
    private boolean itemClicked;

    void setup(List<ActionItem> items, String cancelTitle, boolean cancelableOnTouchOutside, Listener<S> listener) {
        this.items = items == null ? new ArrayList<ActionItem>() : items;
        this.cancelTitle = cancelTitle;
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        for (final ActionItem item : items) {
            sheet.addView(button(context, context.getString(item.getTitle()), Color.rgb(0x15, 0x65, 0xC0),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClicked = true;
                            if (listener != null) {
                                listener.onOtherButtonClick(self(), item.getActionId());
                            }
                            dismiss();
                        }
                    }));
        }
        sheet.addView(button(context, cancelTitle == null ? context.getString(android.R.string.cancel) : cancelTitle,
                Color.rgb(0xC6, 0x28, 0x28), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }));
        dialog.setContentView(sheet);
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private static Button button(Context context, String text, int textColor, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(textColor);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss(self(), !itemClicked);
        }
    }

    /** The builder that the concrete sheets share. */
    public static class Builder<S extends ActionSheetFragment<S>> {
        private final FragmentManager manager;
        private final Supplier<S> newSheet;
        private List<ActionItem> items;
        private String cancelTitle;
        private boolean cancelableOnTouchOutside;
        private Listener<S> listener;

        protected Builder(FragmentManager manager, Supplier<S> newSheet) {
            this.manager = manager;
            this.newSheet = newSheet;
        }

        public Builder<S> setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder<S> setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder<S> setListener(Listener<S> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<S> setActionItems(List<ActionItem> items) {
            this.items = items;
            return this;
        }

        public S show() {
            S sheet = newSheet.get();
            sheet.setup(items, cancelTitle, cancelableOnTouchOutside, listener);
            sheet.show(manager);
            return sheet;
        }
    }
}
