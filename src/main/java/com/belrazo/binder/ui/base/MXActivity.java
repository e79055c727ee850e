/*
 * Base activity that hosts a stack of fragments in R.id.layout_stack, holds back dialogs while
 * paused, and shows progress and errors for presenters. The push overloads add each fragment on
 * top of the last with its own back stack entry, pop undoes the latest one, and every back stack
 * change reaches subclasses through onSystemBackStackChanged. Subclasses call attachConfiguration
 * so the top fragment can set up the action bar and the bottom bar. The paused flag, set in
 * onPause and cleared in onResume, decides whether showDialog shows a dialog now or queues it
 * until the next resume.
 */
package com.belrazo.binder.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Toast;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A base class for all activities
 */
public abstract class MXActivity extends AppCompatActivity implements MvpView, AlertDialogFragment.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger(MXActivity.class);

    /**
     * Dialog IDs are offsets from this base, so they come out as 100, 101 and 102.
     */
    public static final int FRAMEWORK_DLG_BASE = 100;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE + 0;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";

    /**
     * Holds dialogs requested while paused, keyed by fragment tag. A second request with the same
     * tag replaces the first, so only the last one is shown on resume.
     */
    private WeakHashMap<String, DialogFragment> pendingDialogs = new WeakHashMap<String, DialogFragment>();
    private boolean paused;
    /**
     * Registered in onCreate and removed in onDestroy. It forwards every back stack change to the
     * overridable onSystemBackStackChanged hook.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            MXActivity.this.onSystemBackStackChanged();
        }
    };

    public static final int RUNNING   = 1000;
    public static final int PAUSED    = 1001;
    public static final int DESTROYED = 1002;

    protected View mRootView;
    protected ViewStub mViewStub;
    protected ActionBarView mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Phones are locked to portrait unless a subclass overrides isAutoRotate to return true;
        // other devices keep the default orientation.
        if(AndroidUtils.isPhone(this) && !isAutoRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected boolean isAutoRotate() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Shows the queued dialogs now that fragment transactions can be committed again, then
        // empties the queue so no dialog is shown twice.
        Set<String> tags = pendingDialogs.keySet();
        for(String tag : tags) {
            DialogFragment dlg = pendingDialogs.get(tag);
            dlg.show(getSupportFragmentManager(), tag);
        }
        pendingDialogs.clear();
        ApplicationDelegate.setTopActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @Override
    public void showError(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    protected void attachConfiguration() {
        // findFragmentById returns the fragment most recently added to the stack container, so the
        // top pushed fragment drives both bars.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        configureActionBar(fragment);
        configureBottomBar(fragment);
    }

    private void configureActionBar(Fragment fragment) {
        // Action bar clicks go to the top fragment only when it implements View.OnClickListener;
        // otherwise the previous listener stays in place.
        if (mActionBar != null && fragment instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener) fragment);
        }

        if (fragment instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfigurationFactory factory = (SimpleBarConfigurationFactory) fragment;
            // The fragment can return a different configuration for the root view than for pushed
            // views. A null result leaves the bar unchanged.
            SimpleBarConfiguration configuration = factory.getBarConfiguration(isRootView());
            if (configuration != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(configuration);
            }
        }
    }

    private void configureBottomBar(Fragment fragment) {
        if (fragment instanceof SimpleBottomBarConfigurationFactory) {
            SimpleBottomBarConfigurationFactory factory = (SimpleBottomBarConfigurationFactory) fragment;
            SimpleBottomBarConfiguration configuration = factory.getBottomBarConfiguration(isRootView());
            if (configuration != null) {
                // The configuration is applied to the activity's ViewStub; a null result skips
                // this step.
                configuration.configure(mViewStub);
            }
        }
    }


    public boolean isRootView() {
        FragmentManager fm = getSupportFragmentManager();
        int entryCount = fm.getBackStackEntryCount();
        // Every push adds a back stack entry, so the first pushed fragment leaves a count of 1 and
        // counts as the root. After a second push the count is 2 and this returns false.
        return entryCount <= 1;
    }

    public void push(Class<? extends Fragment> fragmentClass) {
        push(fragmentClass, null);
    }

    public void push(Class<? extends Fragment> fragmentClass, Bundle args) {
        // Fragment.instantiate creates the fragment by class name and attaches args, which may be
        // null.
        push(Fragment.instantiate(this, fragmentClass.getName(), args));
    }

    public void push(Fragment fragment) {
        push(fragment, null);
    }

    public void push(Fragment fragment, String tag) {
        // Without a layout ID, the fragment goes into the R.id.layout_stack container that
        // attachConfiguration and isTopView read.
        addFragment(fragment, tag, R.id.layout_stack);
    }

    public void push(Class<? extends Fragment> fragmentClass, int layoutId) {
        push(fragmentClass, null, layoutId);
    }

    public void push(Class<? extends Fragment> fragmentClass, Bundle args, int layoutId) {
        push(Fragment.instantiate(this, fragmentClass.getName(), args), layoutId);
    }

    public void push(Fragment fragment, int layoutId) {
        addFragment(fragment, null, layoutId);
    }

    private void addFragment(Fragment fragment, String tag, int layoutId) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Using add rather than replace keeps earlier fragments in the container beneath the
            // new one. addToBackStack names the entry with the tag, so pop removes this fragment
            // again. A null fragment is ignored.
            ft.add(layoutId, fragment, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    public boolean isTopView(Class<? extends Fragment> viewClazz) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        // isInstance makes a subclass of viewClazz count as a match; an empty container gives
        // false.
        if (fragment != null && viewClazz.isInstance(fragment)) {
            return true;
        }

        return false;
    }

    public void pop() {
        // Reverses the most recently pushed transaction; the fragment manager carries this out
        // asynchronously.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mRootView is set by subclasses, and its drawables are unbound after the framework's own
        // teardown.
        AndroidUtils.unbindDrawables(mRootView);
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);

        Activity top = ApplicationDelegate.getTopActivity();
        // Clears the reference only if it still points here, so an activity resumed later keeps
        // its registration.
        if(top == this) {
            ApplicationDelegate.setTopActivity(null);
        }

        // Releases the progress HUD tied to this activity.
        MXProgressHUD.destory(this);
    }

    public void showDialog(DialogFragment dialog, String tag) {
        logger.info("showDialog(), tag={}, mPaused={}", tag, paused);
        // While paused, the dialog is queued for onResume so that no fragment transaction is
        // committed after the activity's state may have been saved.
        if(paused) {
            pendingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getSupportFragmentManager(), tag);
        }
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

    /**
     * Hook called on each back stack change; it does nothing by default.
     */
    protected void onSystemBackStackChanged() {

    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public interface IBackStackChangedListener {
        void onBackStackChanged();
    }

    public interface IMenuPressedListener {
        boolean onMenu();
    }

    public interface IBackPressedListener {
        boolean onBack();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context first and MXContextWrapper wraps the result. That
        // makes the branding inflater and resources the outermost layer, so they are asked first.
        super.attachBaseContext(MXContextWrapper.wrap(CalligraphyContextWrapper.wrap(newBase), this));
    }
}
