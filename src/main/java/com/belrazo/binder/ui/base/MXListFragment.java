/*
 * Base list fragment with the same pause-aware dialog queue and presenter view methods as the
 * other bases, but with no content view handling, since the list layout comes from ListFragment.
 * onPause sets the paused flag, showDialog queues by tag while the flag is set, and onResume shows
 * and clears the queue. Progress and error output go to the host activity.
 */
package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for all list fragments
 */
public abstract class MXListFragment extends ListFragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate{
    private static final Logger logger = LoggerFactory.getLogger(MXListFragment.class);

    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<String, DialogFragment>();
    private boolean paused;
    protected View mRootView;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mRootView is set by subclasses; its drawables are unbound after the list view is torn
        // down.
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Each queued dialog is shown through this fragment's manager once it has resumed.
        // Clearing the queue afterwards keeps the dialogs from showing again.
        Set<String> tags = pendingDialogs.keySet();
        for(String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Returning null leaves alert dialogs without a custom view.
        return null;
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        if(paused) {
            // A second dialog queued under the same tag replaces the first.
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }
}
