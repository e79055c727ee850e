package com.belrazo.binder.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * An alert dialog kept by the fragment manager. Its buttons call back the listener given to the
 * builder; its body view, if any, comes from a view delegate, asked with the dialog (whose tag
 * tells which dialog it is). Extras given to the builder are the fragment's arguments.
 */
public class AlertDialogFragment extends DialogFragment {

    public interface OnClickListener {
        void onClickPositive(AlertDialogFragment dialog);

        void onClickNegative(AlertDialogFragment dialog);

        void onClickNeutral(AlertDialogFragment dialog);
    }

    public interface ViewDelegate {
        View getView(AlertDialogFragment dialog);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private CharSequence neutralText;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener neutralListener;
    private ViewDelegate viewDelegate;
    private boolean inverseBackgroundForced;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            title = savedInstanceState.getCharSequence("alert:title");
            message = savedInstanceState.getCharSequence("alert:message");
            positiveText = savedInstanceState.getCharSequence("alert:positiveText");
            negativeText = savedInstanceState.getCharSequence("alert:negativeText");
            neutralText = savedInstanceState.getCharSequence("alert:neutralText");
            inverseBackgroundForced = savedInstanceState.getBoolean("alert:inverseBackgroundForced");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("alert:title", title);
        outState.putCharSequence("alert:message", message);
        outState.putCharSequence("alert:positiveText", positiveText);
        outState.putCharSequence("alert:negativeText", negativeText);
        outState.putCharSequence("alert:neutralText", neutralText);
        outState.putBoolean("alert:inverseBackgroundForced", inverseBackgroundForced);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setInverseBackgroundForced(inverseBackgroundForced);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (viewDelegate != null) {
            View view = viewDelegate.getView(this);
            if (view != null) {
                builder.setView(view);
            }
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onClickPositive(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onClickNegative(AlertDialogFragment.this);
                    }
                }
            });
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onClickNeutral(AlertDialogFragment.this);
                    }
                }
            });
        }
        return builder.create();
    }

    public static class Builder {
        private final Context context;
        private final AlertDialogFragment fragment = new AlertDialogFragment();
        private Bundle extras;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            fragment.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            fragment.message = message;
            return this;
        }

        public Builder setPositiveButton(int resId) {
            return setPositiveButton(resId, null);
        }

        public Builder setPositiveButton(int resId, OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            fragment.positiveText = text;
            fragment.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId) {
            return setNegativeButton(resId, null);
        }

        public Builder setNegativeButton(int resId, OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            fragment.negativeText = text;
            fragment.negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, OnClickListener listener) {
            fragment.neutralText = context.getString(resId);
            fragment.neutralListener = listener;
            return this;
        }

        public Builder setView(ViewDelegate delegate) {
            fragment.viewDelegate = delegate;
            return this;
        }

        public Builder setInverseBackgroundForced(boolean useInverseBackground) {
            fragment.inverseBackgroundForced = useInverseBackground;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public AlertDialogFragment show(FragmentManager manager, String tag) {
            AlertDialogFragment dialog = create();
            dialog.show(manager, tag);
            return dialog;
        }

        public AlertDialogFragment create() {
            fragment.setArguments(extras != null ? extras : new Bundle());
            return fragment;
        }
    }
}
