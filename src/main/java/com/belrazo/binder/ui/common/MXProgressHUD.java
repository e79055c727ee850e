package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single app-wide progress dialog. Showing a new one always dismisses the previous one first, so
 * at most one is tracked at a time.
 */
public class MXProgressHUD {
    /**
     * Remembers the context that showed the dialog, so destory only tears it down for that same
     * owner.
     */
    protected static Context context;
    protected static ProgressHUD progressDlg;

    private static Logger logger = LoggerFactory.getLogger(MXProgressHUD.class);

    public static void show(Context ctx, CharSequence message) {
        show(ctx, message, true, null);
    }

    public static void update(CharSequence message) {
        if (progressDlg != null) {
            progressDlg.setMessage(message);
        }
    }

    public static void show(Context ctx, CharSequence message, boolean bCancel) {
        show(ctx, message, bCancel, null);
    }

    public static void show(Context ctx, CharSequence message, boolean bCancel,
                            OnCancelListener cancelListener) {
        // A null context shows nothing.
        if (ctx == null) {
            return;
        }

        dismiss();

        if (ctx instanceof Activity) {
            Activity owner = (Activity) ctx;
            // Showing a dialog on a finishing activity is skipped; the remembered context is also
            // cleared.
            if (owner.isFinishing()) {
                context = null;
                logger.warn("{} destroyed", owner);
                return;
            }
        }

        if (ctx != context) {
            context = ctx;
        }

        progressDlg = ProgressHUD.createAnimatedDialog(ctx, message, false, bCancel, cancelListener);
        // Set again after creation; createDialogWithSize has already called setMessage once.
        progressDlg.setMessage(message);
        progressDlg.show();
    }

    public static void show(Context ctx) {
        show(ctx, null);
    }

    public static void show(Context ctx, boolean bCancel) {
        show(ctx, null, bCancel, null);
    }

    public static void show(Context ctx, boolean bCancel, OnCancelListener cancelListener) {
        show(ctx, null, bCancel, cancelListener);
    }

    /**
     * Returns true only when a visible dialog was dismissed. A dialog that exists but is not
     * showing stays referenced.
     */
    public static boolean dismiss() {
        // Any error during dismiss is logged and reported as false, never thrown.
        try {
            if (progressDlg != null && progressDlg.isShowing()) {
                progressDlg.dismiss();
                progressDlg = null;
                return true;
            }
        } catch (Throwable t) {
            logger.error("dismiss() {}", t);
        }

        return false;
    }

    /**
     * Does nothing unless ctx is the context that showed the current dialog, so one screen cannot
     * dismiss another screen's dialog.
     */
    public static void destory(Context ctx) {
        if (context == ctx) {
            dismiss();
            context = null;
        }
    }

    public static boolean isShowing() {
        return progressDlg != null && progressDlg.isShowing();
    }

    /**
     * An extension of {@link Dialog} that can be used to display a progress spinner
     * and an optional message while the user waits. This is done as an animated spinner.
     */
    protected static class ProgressHUD extends Dialog implements OnCancelListener, OnDismissListener, OnShowListener {
        /**
         * We use this to track if should animate the spinner or not.
         */
        private boolean animationEnabled;

        /**
         * Public constructor that passes its arguments to Dialog and registers the listeners.
         */
        public ProgressHUD(Context context) {
            super(context);
            initListeners();
        }

        /*
         * (non-Javadoc)
         * @see android.app.Dialog#Dialog(android.content.Context, int)
         */
        public ProgressHUD(Context context, int theme) {
            super(context, theme);
            initListeners();
        }

        private void initListeners() {
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            super.setOnCancelListener(this);

            setAnimationEnabled(true);
        }

        /**
         * The frame animation is started here, once the window has focus, rather than when the
         * dialog is built.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
            if (!isAnimationEnabled()) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // get the animation drawable, and start it (frame by frame animation)
                AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
                spinner.start();
            }
        }

        /**
         * The spacing view follows the spinner's visibility, so there is no gap when the spinner
         * is hidden. An empty message hides both the text and the spacing.
         */
        public void setMessage(CharSequence message) {
            TextView txt = (TextView) findViewById(R.id.message);
            // Before setContentView the message view is absent, and the call is a no-op.
            if (txt != null) {
                int visibility = findViewById(R.id.spinnerImageView).getVisibility();
                if (!TextUtils.isEmpty(message)) {
                    // if there is text to display
                    findViewById(R.id.spacing).setVisibility(visibility);
                    txt.setVisibility(View.VISIBLE);
                    txt.setText(message);
                } else {
                    findViewById(R.id.spacing).setVisibility(View.GONE);
                    txt.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Creates a progress dialog without a fixed window size.
         *
         * @param context        The context to create the dialog in.
         * @param message        The message to show in the dialog.
         * @param indeterminate  Not used.
         * @param cancelable     Whether the dialog can be canceled.
         * @param cancelListener The {@link OnCancelListener} to be invoked when the dialog
         *                       is canceled.
         * @param animated       If true, the loading spinner will be animated, otherwise
         *                       it is hidden.
         * @param textSize       The text size in sp; ignored unless positive.
         * @return The created dialog.
         */
        private static ProgressHUD createDialog(Context context, CharSequence message, boolean indeterminate,
                                                boolean cancelable, OnCancelListener cancelListener, boolean animated, float textSize) {
            return createDialogWithSize(context, message, indeterminate, cancelable, cancelListener, animated, textSize, 0, 0);
        }

        private static ProgressHUD createDialogWithSize(Context context, CharSequence message, boolean indeterminate,
                                                        boolean cancelable, OnCancelListener cancelListener, boolean animated, float textSize,
                                                        int width, int height) {
            // The content view must be set before findViewById below, or the message view is null.
            ProgressHUD dialog = new ProgressHUD(context, R.style.ProgressHUD);

            dialog.setAnimationEnabled(animated);

            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_hud);

            // Try to get the message and associated text view
            TextView txt = (TextView) dialog.findViewById(R.id.message);

            if (textSize > 0) {
                // If we were passed a specific text size, then adjust the text
                // view accordingly
                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }

            dialog.setMessage(message);

            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Width and height of 0 or less keep the layout's own size; createDialog always passes
            // 0 for both.
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

            if (width > 0) {
                lp.width = width;
            }

            if (height > 0) {
                lp.height = height;
            }

            dialog.getWindow().setAttributes(lp);
            return dialog;
        }

        /**
         * Creates a progress dialog with an animated spinner and the default text size.
         *
         * @param context        The context of the Activity to display the dialog in.
         * @param message        The message to be shown in the dialog.
         * @param indeterminate  Not used.
         * @param cancelable     Whether the dialog can be canceled.
         * @param cancelListener If the dialog is canceled, this listener will be notified.
         * @return The ProgressHUD that was created.
         */
        private static ProgressHUD createAnimatedDialog(Context context, CharSequence message, boolean indeterminate,
                                                        boolean cancelable, OnCancelListener cancelListener) {
            return createDialog(context, message, indeterminate, cancelable, cancelListener, true, 0);
        }

        /*
         * (non-Javadoc)
         * @see android.content.DialogInterface.OnShowListener#onShow(android.content.DialogInterface)
         */
        @Override
        public void onShow(DialogInterface dialog) {
            // TODO nothing for now
        }

        /*
         * (non-Javadoc)
         * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            // TODO nothing for now
        }

        /*
         * (non-Javadoc)
         * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            // TODO nothing for now
        }

        public boolean isAnimationEnabled() {
            return animationEnabled;
        }

        public void setAnimationEnabled(boolean isAnimationEnabled) {
            this.animationEnabled = isAnimationEnabled;
        }
    }
}
