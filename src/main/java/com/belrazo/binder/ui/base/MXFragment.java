/*
 * Base fragment whose subclasses build their view by calling setContentView from the
 * onCreateView(Bundle) hook; it also holds back dialogs while paused and sends progress and errors
 * to the host activity. onCreateView stores the inflater and container so that setContentView(int)
 * can inflate, then returns whatever content view the hook set. onDestroyView drops the inflater,
 * container and content view, so they are usable only between those two calls. Dialog queuing
 * works as in the activity base but goes through this fragment's own fragment manager.
 */
package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;

import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for all fragments
 */
public abstract class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {
    private static final Logger logger = LoggerFactory.getLogger(MXFragment.class);
    protected LayoutInflater mInflater;
    protected View mRootView;
    private View contentView;
    private ViewGroup container;

    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<String, DialogFragment>();
    private boolean paused;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        // If the hook set no content view, the base Fragment implementation is used, and it
        // returns no view.
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mRootView is assigned by subclasses; its drawables are unbound before the references
        // below are dropped.
        AndroidUtils.unbindDrawables(mRootView);
        mInflater = null;
        container = null;
        contentView = null;
    }

    protected View getContentView() {
        return contentView;
    }

    protected void setContentView(int layoutResId) {
        // Needs mInflater, so it works only from onCreateView until onDestroyView. Passing false
        // applies the container's layout params without attaching the view, because the fragment
        // manager adds the returned view itself.
        setContentView(mInflater.inflate(layoutResId, container, false));
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    public View findViewById(int id) {
        // Searches only the content view, and returns null before setContentView or after
        // onDestroyView.
        return contentView != null ? contentView.findViewById(id) : null;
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
        // Queued dialogs are shown on resume and the queue is then cleared, so each dialog is
        // shown once.
        Set<String> tags = pendingDialogs.keySet();
        for(String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(super.getFragmentManager(), tag);
        }
        pendingDialogs.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        // Alert dialogs get no custom view unless a subclass overrides this.
        return null;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        if(paused) {
            // A repeated tag replaces the queued dialog, so only the latest one appears on resume.
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }
}
