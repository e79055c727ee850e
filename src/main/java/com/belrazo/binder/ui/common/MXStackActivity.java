/*
 * Hosts a stack of fragments in R.id.layout_stack below an action bar, starting from a fragment
 * class named in the launching intent. The theme and layout depend on the force-fullscreen extra
 * and on device type and orientation. Back presses go first to a top fragment implementing
 * IBackPressedListener, then pop one fragment, and finish the activity when only one is left.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.ViewStub;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class MXStackActivity extends MXActivity {

    /**
     * Intent extras read during onCreate; the fragment class extra must be a fully qualified
     * Fragment subclass name.
     */
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";

    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";

    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";

    public static final String EXTRA_PRIMARY_FRAGMENT_TAG = "primary_fragment_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies before any view is inflated.
        if (isFullScreen() && AndroidUtils.isTablet(this)) {
            super.setTheme(R.style.MXTheme);
        }

        super.onCreate(savedInstanceState);

        super.setFinishOnTouchOutside(false);
        // The full-size layout is used when fullscreen is forced, on phones, or in landscape; only
        // a portrait tablet without the extra gets the dialog layout.
        if (isFullScreen() || AndroidUtils.isPhone(this) || AndroidUtils.isLandscape(this)) {
            mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack, null);
        } else if (AndroidUtils.isTablet(this)) {
            mRootView = super.getLayoutInflater().inflate(R.layout.activity_stack_dialog, null);
        }
        super.setContentView(mRootView);

        mActionBar = (ActionBarView) super.findViewById(R.id.action_bar);
        mViewStub = (ViewStub) super.findViewById(R.id.view_stub);
        addPrimaryFragmentToStack(savedInstanceState);
    }

    protected Fragment getTopFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    public void showRootView() {
        int size = getSupportFragmentManager().getBackStackEntryCount();
        if (size > 1) {
            // Pops all entries but the bottom one: with 4 entries, pop runs 3 times.
            for (int i = 1; i < size; i++) {
                pop();
            }
        }
    }

    protected boolean isFullScreen() {
        Intent i = super.getIntent();
        return i != null && i.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false);
    }

    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        // Skipped when restoring, since the fragment manager brings back the existing stack
        // itself.
        if (savedInstanceState == null) {
            Intent i = super.getIntent();
            if (i != null) {
                String clazzName = i.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                Bundle args = i.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
                String tag = i.getStringExtra(EXTRA_PRIMARY_FRAGMENT_TAG);
                if (!TextUtils.isEmpty(clazzName)) {
                    super.push(
                            Fragment.instantiate(this, clazzName, args),
                            tag);
                }
            }
        }
    }

    public ActionBarView getActionBarView() {
        return mActionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the bar configuration on each resume.
        super.attachConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRootView != null) {
            AndroidUtils.hideSoftKeyboard(this, mRootView);
        }
    }

    @Override
    protected void onSystemBackStackChanged() {
        // After each back stack change the bar is reconfigured and the new top fragment, if it
        // implements IBackStackChangedListener, is told.
        super.attachConfiguration();
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (f instanceof IBackStackChangedListener) {
            ((IBackStackChangedListener)f).onBackStackChanged();
        }
    }

    @Override
    public void onBackPressed() {
        boolean cosumed = false;
        Fragment fragment = getTopFragment();
        if (fragment instanceof IBackPressedListener) {
            cosumed = ((IBackPressedListener) fragment).onBack();
        }
        // When the top fragment did not consume the press, one fragment is popped while more than
        // one remains; with one or none the activity finishes, without a transition animation on
        // tablets.
        if (!cosumed) {
            FragmentManager fm = super.getSupportFragmentManager();
            if (fm != null) {
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                    return;
                } else {
                    super.finish();
                    if (AndroidUtils.isTablet(this)) {
                        super.overridePendingTransition(0, 0);
                    }
                    return;
                }
            }
        }
    }

    public boolean isBackOnLeft() {
        return mActionBar != null && mActionBar.isBackOnLeft();
    }
}
