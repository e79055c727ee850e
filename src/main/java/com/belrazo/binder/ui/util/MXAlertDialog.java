/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this activity,
 * which hosts a single dialog fragment. The static show methods put the dialog type and texts into
 * the intent and store the listener and any view in static collections. Only their hash codes are
 * passed, because objects like these cannot travel in an intent extra. In onCreate the activity
 * reads those extras and creates the fragment. When a button is pressed, the fragment looks the
 * listener up by hash code, calls it, then finishes the activity and drops the stored listener and
 * views. The dialog theme and the last created instance are also static, so every call shares
 * them.
 */
package com.belrazo.binder.ui.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXAlertDialog extends MXActivity {
    /**
     * Dialog type codes, stored under ALERT_DIALOG_TYPE and switched on in onCreateDialog.
     */
    private final static int ALERT_DIALOG_SIMPLE = 0;
    private final static int ALERT_DIALOG_CONFIRM = 1;
    private final static int ALERT_DIALOG_MENU = 2;
    private final static int ALERT_DIALOG_CUSTOMIZED = 3;

    /**
     * Keys for the intent and argument extras; they only need to be unique within the bundle.
     */
    private static final String ALERT_ACTIVITY_CALLBACK_HASHID = "@mxalertactivity_callback_hashid@";
    private static final String ALERT_CUSTOMIZE_VIEW_HASHID = "@mxalertactivity_customize_view_hashid@";
    private static final String ALERT_DIALOG_TYPE = "@alert_dialog_type@";
    private static final String ALERT_DIALOG_PARAM_TITLE = "@alert_dialog_param_title@";
    private static final String ALERT_DIALOG_PARAM_MESSAGE = "@alert_dialog_param_message@";
    private static final String ALERT_DIALOG_PARAM_POSITIVE_MSG_ID = "@alert_dialog_param_positive_msg@";
    private static final String ALERT_DIALOG_PARAM_NEGATIVE_MSG_ID = "@alert_dialog_param_negative_msg@";
    private static final String ALERT_DIALOG_PARAM_ITEMS = "@alert_dialog_param_items@";
    private static Logger logger = LoggerFactory.getLogger(MXAlertDialog.class);
    /**
     * The most recently created instance, cleared again in onDestroy; dismissAlertByListener
     * finishes it.
     */
    private static MXAlertDialog activeInstance;

    /**
     * Theme id passed to each AlertDialog.Builder; configDialogTheme changes it for every dialog
     * created afterwards.
     */
    private static int dialogTheme = AlertDialog.THEME_HOLO_LIGHT;
    /**
     * Listeners cannot go through an intent, so they stay here until closeDialog, or the
     * fragment's destroy when its activity finishes, removes them by hashCode.
     */
    private static ArrayList<OnAlertDialogListener> listeners = new ArrayList<OnAlertDialogListener>(); //maybe be a memory-leak if many Activity must be finished when quit app
    /**
     * Title or body views keyed by their hashCode, kept here for the same reason as the listeners;
     * removeShared takes them out again.
     */
    private static HashMap<Integer, View> customizedViews = new HashMap<>();

    /**
     * Accepts only 1 to 5, the range of the AlertDialog THEME_ constants. For example, 0 or 6 is
     * logged and the previous theme is kept.
     */
    public static void configDialogTheme(int theme) {
        if (theme > 5 || theme < 1) {
            logger.error("configDialogTheme theme is invalid, theme=" + theme);
            return;
        }
        dialogTheme = theme;
    }

    /**
     * Finishes whatever alert activity was created last, if one is alive, and forgets it, so a
     * second call does nothing.
     */
    public static void dismissAlertByListener(OnAlertDialogListener l) {
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }
    }

    /**
     * A simple alert never calls onConfirmed; its single button reports onCancelled. Passing 0 as
     * positiveMessageId makes the fragment use the system OK string.
     */
    public static void showAlert(Context context, String messageId, int positiveMessageId, OnAlertDialogListener l) {
        showAlertDialog(context, ALERT_DIALOG_SIMPLE, null, messageId, positiveMessageId, l);
    }

    public static void showAlert(Context context, String messageId, OnAlertDialogListener l) {
        showAlertDialog(context, ALERT_DIALOG_SIMPLE, null, messageId, 0, l);
    }

    /**
     * Title and message are put only when non-null, so the fragment reads null for them otherwise.
     * The listener's hashCode goes into the intent rather than into args, and onCreate reads it
     * back from the intent; with no listener the fragment gets 0.
     */
    private static void showAlertDialog(Context context, int dialogType, String title, String message, int positiveMsgId, OnAlertDialogListener l) {
        logger.debug("showDialog type=" + dialogType + " title=" + title + " message=" + message);

        Intent i = new Intent(context, MXAlertDialog.class);
        // Required because the context may not be an Activity, for example a service or the
        // application.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(MXAlertDialog.ALERT_DIALOG_TYPE, dialogType);
        if (title != null) {
            args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE, title);
        }
        if (message != null) {
            args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_MESSAGE, message);
        }
        args.putInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID, positiveMsgId);
        i.putExtras(args);

        if (l != null) {
            // Each call adds an entry that stays until the dialog closes or its finishing activity
            // destroys the fragment. If two listeners share a hashCode, lookups find the first one
            // added.
            listeners.add(l);
            i.putExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, l.hashCode());
        }
        context.startActivity(i);
    }

    //default negativeMsgId is R.string.Cancel
    public static void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         int positiveMsgId,
                                         OnConfirmDialogListener l) {
        // -1 marks "no negative text", which createConfirmDialog replaces with R.string.Cancel.
        showConfirmDialog(context, title, message, positiveMsgId, -1, l);
    }

    public static void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         int positiveMsgId,
                                         int negativeMsgId,
                                         OnConfirmDialogListener l) {
        Intent i = new Intent(context, MXAlertDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(MXAlertDialog.ALERT_DIALOG_TYPE, ALERT_DIALOG_CONFIRM);
        // Unlike the simple alert, title and message are put even when null; Bundle accepts null
        // strings.
        args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE, title);
        args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_MESSAGE, message);
        args.putInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID, positiveMsgId);
        // Leaving the key out lets createConfirmDialog's getInt default of -1 pick the cancel
        // text.
        if (negativeMsgId != -1) {
            args.putInt(MXAlertDialog.ALERT_DIALOG_PARAM_NEGATIVE_MSG_ID, negativeMsgId);
        }
        i.putExtras(args);

        if (l != null) {
            listeners.add(l);
            i.putExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, l.hashCode());
        }
        context.startActivity(i);
    }

    /**
     * items holds string resource ids; the listener receives the chosen id, not the row position.
     */
    public static void showMenuDialog(Context context, String title, ArrayList<Integer> items, OnMenuDialogListener l) {
        Intent i = new Intent(context, MXAlertDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(MXAlertDialog.ALERT_DIALOG_TYPE, ALERT_DIALOG_MENU);
        args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE, title);
        args.putIntegerArrayList(MXAlertDialog.ALERT_DIALOG_PARAM_ITEMS, items);
        i.putExtras(args);

        if (l != null) {
            listeners.add(l);
            i.putExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, l.hashCode());
        }
        context.startActivity(i);
    }

    public static void showMenuDialog(Context context, View customizedTitleView, ArrayList<Integer> items, OnMenuDialogListener l) {
        Intent i = new Intent(context, MXAlertDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(MXAlertDialog.ALERT_DIALOG_TYPE, ALERT_DIALOG_MENU);
        args.putIntegerArrayList(MXAlertDialog.ALERT_DIALOG_PARAM_ITEMS, items);
        // The view is kept by reference so the fragment can attach it later. customizedTitleView
        // must be non-null, or hashCode throws.
        customizedViews.put(customizedTitleView.hashCode(), customizedTitleView);
        args.putInt(MXAlertDialog.ALERT_CUSTOMIZE_VIEW_HASHID, customizedTitleView.hashCode());

        i.putExtras(args);

        if (l != null) {
            listeners.add(l);
            i.putExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, l.hashCode());
        }
        context.startActivity(i);
    }

    public static void showCustomizedDialog(Context context, String title, View customizedView, int positiveMsgId, OnCustomizedDialogListener l) {
        Intent i = new Intent(context, MXAlertDialog.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle args = new Bundle();
        args.putInt(MXAlertDialog.ALERT_DIALOG_TYPE, ALERT_DIALOG_CUSTOMIZED);

        if (title != null) {
            args.putString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE, title);
        }

        args.putInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID, positiveMsgId);
        // Same hand-off as the title view: the view itself is stored statically and only its hash
        // code goes in the arguments. customizedView must be non-null.
        customizedViews.put(customizedView.hashCode(), customizedView);
        args.putInt(MXAlertDialog.ALERT_CUSTOMIZE_VIEW_HASHID, customizedView.hashCode());
        i.putExtras(args);

        if (l != null) {
            listeners.add(l);
            i.putExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, l.hashCode());
        }
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Recorded first so dismissAlertByListener can finish this activity while its dialog is
        // showing.
        activeInstance = this;
        logger.debug("onCreate");

        // Runs only on first creation. After a recreation the fragment manager restores the dialog
        // fragment itself, so creating another here would show a second dialog.
        if (savedInstance == null) {
            Intent i = super.getIntent();
            if (i != null) {
                // 0 when the caller gave no listener.
                int callbackHashCode = i.getIntExtra(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, 0);
                int dialogType = i.getExtras().getInt(MXAlertDialog.ALERT_DIALOG_TYPE);
                // getExtras holds both the bundle from the show method and the callback hash, and
                // becomes the fragment's arguments.
                showNormalDialog(callbackHashCode, i.getExtras());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so dismissAlertByListener does not try to finish a destroyed activity.
        activeInstance = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showNormalDialog(int callbackHashCode, Bundle args) {
        logger.debug("showNormalDialog args=" + args);
        FragmentManager fm = getSupportFragmentManager();
        MXAlertDialogFragment dlg = new MXAlertDialogFragment();
        dlg.setCallbackHashcode(callbackHashCode);
        dlg.setArguments(args);
        // The listener hash code doubles as the fragment tag.
        dlg.show(fm, String.valueOf(callbackHashCode));
    }

    /**
     * Linear search by hashCode; returns the first match, or null when none matches.
     */
    private static OnAlertDialogListener findListener(int callbackHashCode) {
        OnAlertDialogListener l = null;
        for (OnAlertDialogListener listener : listeners) {
            if (listener.hashCode() == callbackHashCode) {
                l = listener;
                break;
            }
        }
        return l;
    }

    /**
     * Removes the first listener with that hash code, if any; others with the same hash stay.
     */
    private static void removeListener(int callbackHashCode) {
        if (findListener(callbackHashCode) != null)
            listeners.remove(findListener(callbackHashCode));
    }

    private static void removeCustomizedView(int hashCode) {
        // Keyed removal; a missing key is ignored.
        if (customizedViews != null) customizedViews.remove(hashCode);
    }

    /**
     * Owns one dialog for the hosting activity. It must be created with arguments from a show
     * method, since onCreateDialog reads the type from them.
     */
    public static class MXAlertDialogFragment extends DialogFragment {
        /**
         * Hash code of the listener to call. It is restored in onCreate from saved state, because
         * setCallbackHashcode is only called on first creation.
         */
        private int callbackHashCode = 0;
        private AlertDialog alertDialog;
        /**
         * Views taken from customizedViews, kept so removeShared knows which keys to drop.
         */
        private View customView;
        private View titleView;

        public MXAlertDialogFragment() {

        }

        public void setCallbackHashcode(int hashCode) {
            callbackHashCode = hashCode;
        }

        @Override
        public void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            // Registered here and unregistered in onDestroy, so the event bus does not keep a
            // destroyed fragment.
            BusProvider.getInstance().register(this);

            logger.debug("showNormalDialog savedInstance=" + savedInstance);
            if (savedInstance != null) {
                callbackHashCode = savedInstance.getInt(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID);
            }
            // Without arguments there is no dialog type to build, so the host activity is closed
            // instead.
            if (this.getArguments() == null) this.getActivity().finish();
        }

        @Override
        public void onDestroy() {
            // Detaches the shared title and body views from this dialog, so a recreated fragment
            // can attach them again.
            if (alertDialog != null) {
                alertDialog.setView(null);
                alertDialog.setCustomTitle(null);
            }

            super.onDestroy();

            // Only when the activity is really finishing; on a configuration change the recreated
            // fragment still needs the listener and the views.
            if (getActivity() != null && getActivity().isFinishing()) {
                removeShared();
            }

            BusProvider.getInstance().unregister(this);
        }

        @Override
        public void onSaveInstanceState(Bundle args) {
            super.onSaveInstanceState(args);
            // Saves the hash so the recreated fragment can still reach its listener.
            args.putInt(MXAlertDialog.ALERT_ACTIVITY_CALLBACK_HASHID, callbackHashCode);
        }

        /**
         * Removes the title view and any customized body view from the static map.
         */
        public void closeDialog() {
            // Finishing with a 0, 0 transition turns off the close animation, so the activity
            // disappears together with the dialog.
            this.getActivity().finish();
            this.getActivity().overridePendingTransition(0, 0);
            // This also drops the listener, so later lookups for this hash find nothing.
            removeShared();
        }

        /**
         * Removes this dialog's listener, title view and any customized body view from the static maps.
         */
        private void removeShared() {
            removeListener(callbackHashCode);
            if (titleView != null)
                removeCustomizedView(titleView.hashCode());
            if (customView != null)
                removeCustomizedView(customView.hashCode());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            // A type value that matches no case leaves dialog null.
            int dialogType = this.getArguments().getInt(MXAlertDialog.ALERT_DIALOG_TYPE);
            logger.debug("onCreateDialog args=" + this.getArguments());
            Dialog dialog = null;
            switch (dialogType) {
                case ALERT_DIALOG_SIMPLE:
                    dialog = createAlertDialog(this.getArguments());
                    break;
                case ALERT_DIALOG_CONFIRM:
                    dialog = createConfirmDialog(this.getArguments());
                    break;
                case ALERT_DIALOG_MENU:
                    dialog = createMenuDialog(this.getArguments());
                    break;
                case ALERT_DIALOG_CUSTOMIZED:
                    dialog = createCustomizedDialog(this.getArguments());
                    break;
            }
            if (dialog != null) {
                // Together with the two calls below, this means the dialog can only be left
                // through its buttons, so every close goes through closeDialog and its cleanup.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Consume the back key release so the dialog stays open
                        return keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled();
                    }
                });
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            return dialog;
        }

        private Dialog createAlertDialog(Bundle args) {
            logger.debug("createAlertDialog args=" + args);
            String message = args.getString(MXAlertDialog.ALERT_DIALOG_PARAM_MESSAGE);
            int positiveMessageId = args.getInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID);
            // 0 means no text id was given, so the system OK string is used.
            if (positiveMessageId == 0)
                positiveMessageId = android.R.string.ok;

            AlertDialog dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setMessage(message)
                    .setPositiveButton(positiveMessageId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The lookup finds nothing when no listener was passed (hash 0) or it
                            // was already removed; the dialog then just closes.
                            if (MXAlertDialog.findListener(callbackHashCode) != null)
                                MXAlertDialog.findListener(callbackHashCode).onCancelled();
                            MXAlertDialogFragment.this.closeDialog();
                        }
                    })
                    .create();

            // Stored so onDestroy can clear the views set on it.
            this.alertDialog = dialog;
            return dialog;
        }

        private Dialog createConfirmDialog(Bundle args) {
            String title = args.getString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE);
            String message = args.getString(MXAlertDialog.ALERT_DIALOG_PARAM_MESSAGE);
            int positiveMessageId = args.getInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID);
            // -1 when the key is absent, as with the four-argument show method.
            int negativeMessageId = args.getInt(MXAlertDialog.ALERT_DIALOG_PARAM_NEGATIVE_MSG_ID, -1);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogTheme);
            builder.setMessage(message)
                    .setPositiveButton(positiveMessageId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (MXAlertDialog.findListener(callbackHashCode) != null) {
                                // The cast holds because showConfirmDialog only accepts an
                                // OnConfirmDialogListener.
                                OnConfirmDialogListener l = (OnConfirmDialogListener) MXAlertDialog.findListener(callbackHashCode);
                                l.onConfirmed();
                            }
                            MXAlertDialogFragment.this.closeDialog();
                        }
                    });

            if (negativeMessageId == -1) /*no defined*/
                negativeMessageId = R.string.Cancel;

            final AlertDialog alertDialog = builder.setNegativeButton(negativeMessageId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (MXAlertDialog.findListener(callbackHashCode) != null)
                        MXAlertDialog.findListener(callbackHashCode).onCancelled();

                    MXAlertDialogFragment.this.closeDialog();
                }
            }).create();
            // Styling is applied in onShow because getButton only returns the button once the
            // dialog has been created and shown.
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setTextColor(Color.RED);
                    button.setTypeface(null, Typeface.BOLD);
                }
            });

            // A null or empty title is not set on the dialog.
            if (!TextUtils.isEmpty(title)) alertDialog.setTitle(title);
            return alertDialog;
        }

        private Dialog createMenuDialog(Bundle args) {
            ArrayList<Integer> items = args.getIntegerArrayList(MXAlertDialog.ALERT_DIALOG_PARAM_ITEMS);
            String title = args.getString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE);
            // When the String-title overload was used, no key was stored and getInt returns 0; the
            // lookup then normally yields null, so the text title is used.
            int hashCode = this.getArguments().getInt(MXAlertDialog.ALERT_CUSTOMIZE_VIEW_HASHID);
            titleView = customizedViews.get(hashCode);

            final ArrayList<Integer> resIds = items;

            String[] menuItems = new String[resIds.size()];
            // Each resource id becomes its string. For items [idA, idB], tapping the second row
            // calls onItemClicked(idB).
            for (int i = 0; i < resIds.size(); i++) menuItems[i] = this.getString(resIds.get(i));

            AlertDialog dialog = new AlertDialog.Builder(MXAlertDialogFragment.this.getActivity(), dialogTheme)
                    .setItems(menuItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Releases the rotation lock taken when the menu was built, before the
                            // activity closes.
                            AndroidUtils.lockScreenRotation(false, MXAlertDialogFragment.this.getActivity());
                            if (MXAlertDialog.findListener(callbackHashCode) != null) {
                                OnMenuDialogListener l = (OnMenuDialogListener) MXAlertDialog.findListener(callbackHashCode);
                                l.onItemClicked(resIds.get(which));
                            }

                            MXAlertDialogFragment.this.closeDialog();
                        }//end onClick
                    })
                    .setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AndroidUtils.lockScreenRotation(false, MXAlertDialogFragment.this.getActivity());
                            if (MXAlertDialog.findListener(callbackHashCode) != null)
                                MXAlertDialog.findListener(callbackHashCode).onCancelled();
                            MXAlertDialogFragment.this.closeDialog();
                        }//end onCancel
                    })
                    .create();
            this.alertDialog = dialog;

            if (titleView != null) {
                // A view that still has a parent, for example from an earlier dialog instance,
                // cannot be added again, so it is detached from that parent first.
                ViewParent parentView = titleView.getParent();
                if (parentView instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) parentView;
                    parent.removeAllViews();
                }
                dialog.setCustomTitle(titleView);
            } else {
                dialog.setTitle(title);
            }

            // Rotation stays locked while the menu is shown and is released by either button.
            AndroidUtils.lockScreenRotation(true, this.getActivity());
            return dialog;
        }

        private Dialog createCustomizedDialog(Bundle args) {
            String title = args.getString(MXAlertDialog.ALERT_DIALOG_PARAM_TITLE);

            int hashId = this.getArguments().getInt(MXAlertDialog.ALERT_CUSTOMIZE_VIEW_HASHID);
            customView = customizedViews.get(hashId);
            int positiveMessageId = args.getInt(MXAlertDialog.ALERT_DIALOG_PARAM_POSITIVE_MSG_ID);

            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), dialogTheme)
                    .setPositiveButton(positiveMessageId, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (MXAlertDialog.findListener(callbackHashCode) != null) {
                                // The cast holds for listeners from showCustomizedDialog, whose
                                // type extends OnConfirmDialogListener.
                                OnConfirmDialogListener l = (OnConfirmDialogListener) MXAlertDialog.findListener(callbackHashCode);
                                l.onConfirmed();
                            }
                            MXAlertDialogFragment.this.closeDialog();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (MXAlertDialog.findListener(callbackHashCode) != null)
                                MXAlertDialog.findListener(callbackHashCode).onCancelled();

                            MXAlertDialogFragment.this.closeDialog();
                        }
                    }).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    button.setTextColor(Color.RED);
                    button.setTypeface(null, Typeface.BOLD);
                }
            });

            if (!TextUtils.isEmpty(title)) dialog.setTitle(title);

            // Without a stored view the dialog shows only its title and buttons.
            if (customView != null) {
                ViewParent parentView = customView.getParent();
                if (parentView instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) parentView;
                    parent.removeAllViews();
                }
                dialog.setView(customView);
            }

            this.alertDialog = dialog;
            return dialog;
        }
    }


    /**
     * Base callback. Every dialog type calls onCancelled from its cancel button, and the simple
     * alert calls it from its only button.
     */
    public static interface OnAlertDialogListener {
        public void onCancelled();
    }

    /**
     * Adds the positive-button callback used by confirm and customized dialogs.
     */
    public static interface OnConfirmDialogListener extends OnAlertDialogListener {
        public void onConfirmed();
    }

    /**
     * Declares nothing new; it gives showCustomizedDialog its own parameter type.
     */
    public static interface OnCustomizedDialogListener extends OnConfirmDialogListener {
    }

    /**
     * Receives the string resource id of the tapped menu row.
     */
    public static interface OnMenuDialogListener extends OnAlertDialogListener {
        public void onItemClicked(int itemId);
    }
}
