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

/**
 * Stand-in base of the app's action sheets (forks of an action-sheet library, not served): a
 * dialog at the bottom of the screen with a button per action and a cancel button. A tap on an
 * action reports its action id and closes the sheet; closing it without an action reports a
 * cancel. The concrete sheets ({@link ActionSheet}, {@link ActionSheetDialog} and
 * com.ui.actionsheet.ActionSheetDialog) say which listener hears it.
 */
public abstract class ActionSheetFragment extends DialogFragment {
    private List<ActionItem> items = new ArrayList<>();
    private String cancelTitle;
    private boolean cancelableOnTouchOutside;
    private boolean itemClicked;

    /** An action was chosen. */
    protected abstract void onItemClick(int actionId);

    /** The sheet closed; cancel when no action was chosen. */
    protected abstract void onSheetDismiss(boolean cancel);

    void setup(List<ActionItem> items, String cancelTitle, boolean cancelableOnTouchOutside) {
        this.items = items == null ? new ArrayList<ActionItem>() : items;
        this.cancelTitle = cancelTitle;
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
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
                            onItemClick(item.getActionId());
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
        onSheetDismiss(!itemClicked);
    }

    /** The builder that the concrete sheets share. */
    public abstract static class Builder<B extends Builder<B, S, L>, S extends ActionSheetFragment, L> {
        private final FragmentManager manager;
        private List<ActionItem> items;
        private String cancelTitle;
        private boolean cancelableOnTouchOutside;
        protected L listener;

        protected Builder(FragmentManager manager) {
            this.manager = manager;
        }

        protected abstract S newSheet();

        @SuppressWarnings("unchecked")
        public B setCancelButtonTitle(String title) {
            cancelTitle = title;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setListener(L listener) {
            this.listener = listener;
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B setActionItems(List<ActionItem> items) {
            this.items = items;
            return (B) this;
        }

        public S show() {
            S sheet = newSheet();
            sheet.setup(items, cancelTitle, cancelableOnTouchOutside);
            sheet.show(manager);
            return sheet;
        }
    }
}
