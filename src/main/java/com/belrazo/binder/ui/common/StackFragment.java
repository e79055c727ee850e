/*
 * Hosts a stack of child fragments in the R.id.layout_stack container and keeps the action bar in
 * its layout in step with whichever child is on top. Each push adds a child with its own back
 * stack entry, and pop reverses the latest one. After every back stack change and on each resume,
 * attachConfiguration finds the top child and lets it set the bar's click listener and bar
 * configuration. Activity results are also forwarded to that top child. The back stack listener is
 * registered in onCreate and removed in onDestroy, so changes are only tracked between those two
 * calls.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class StackFragment extends DialogFragment implements FragmentManager.OnBackStackChangedListener {

    public static final String EXTRA_TAGS = "com.belrazo.binder.TAGS";
    protected ActionBarView mActionBar;
    protected View mRootView;

    /**
     * Finds a child by tag, returning null when there is no child manager.
     */
    public Fragment findFragmentByTag(String tag) {
        FragmentManager fm = getChildFragmentManager();
        return fm == null ? null : fm.findFragmentByTag(tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_stack, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ActionBarView)view.findViewById(R.id.action_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so that the child showing in the stack container receives
        // results started from this host.
        notifyTopFragmentInStack(requestCode, resultCode, data);
    }

    public ActionBarView getActionBar() {
        // Returns null once this fragment is detached, even though the view field may still be
        // set.
        return super.isDetached() ? null : mActionBar;
    }

    protected void notifyTopFragmentInStack(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getChildFragmentManager();
        // The child found in the stack container is treated as the top of the stack; when the
        // container is empty, nothing is notified.
        Fragment top = fm.findFragmentById(R.id.layout_stack);
        if (top != null) {
            top.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the top child's bar setup, because a child pushed while this fragment was
        // paused had no chance to configure the bar.
        attachConfiguration();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases drawables in the inflated tree once the view is gone.
        AndroidUtils.unbindDrawables(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getChildFragmentManager().removeOnBackStackChangedListener(this);
    }

    public void push(Class<? extends Fragment> f) {
        push(f, null);
    }

    public void push(Class<? extends Fragment> f, Bundle args) {
        // Builds the fragment by class name with the activity as context; args may be null.
        push(Fragment.instantiate(getActivity(), f.getName(), args));
    }

    public void push(Fragment f) {
        push(f, null);
    }

    public void push(Fragment f, String tag) {
        // Every public push commits allowing state loss, so pushing after the host's state was
        // saved does not throw and the push is not kept if the state is restored.
        addFragment(f, tag, true);
    }

    private void addFragment(Fragment f, String tag, boolean allowStateLoss) {
        if(f != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // The child is added rather than swapped in, so earlier children stay in the container
            // under it. The back stack entry lets pop undo exactly this add. A null fragment is
            // ignored.
            ft.add(R.id.layout_stack, f, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.addToBackStack(tag);
            if(allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    public void pop() {
        FragmentManager fm = getChildFragmentManager();
        // Each call queues one pop of the most recent back stack entry.
        fm.popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        attachConfiguration();
    }

	public void setTitle(CharSequence title) {
        if(mActionBar != null) {
            mActionBar.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        if(mActionBar != null) {
            mActionBar.setTitle(resId);
        }
    }

    private void applyFragmentConfiguration(Fragment f) {
        // Detached hosts skip configuration, and a null top fragment fails both instanceof checks,
        // so nothing happens for an empty stack.
        if(super.isDetached()) {
            return;
        }
        
        if(mActionBar != null && f instanceof View.OnClickListener) {
            mActionBar.setOnClickListener((View.OnClickListener)f);
        }
        
        if (f instanceof SimpleBarConfigurationFactory) {
            SimpleBarConfigurationFactory factory = (SimpleBarConfigurationFactory) f;
            // The configuration is told whether the top child is at the root level; a null
            // configuration leaves the bar as it was.
            SimpleBarConfiguration configuration = factory.getBarConfiguration(isRootLevel());
            if (configuration != null && mActionBar != null) {
                mActionBar.setActionBarConfiguration(configuration);
            }
        }
    }


    private boolean isRootLevel() {
        FragmentManager fm = getChildFragmentManager();
        int entryCount = fm.getBackStackEntryCount();
        // Each push adds one entry, so the first pushed child counts as root: one entry gives
        // true, two give false.
        return (entryCount <= 1);
    }


    protected void attachConfiguration() {
        FragmentManager fm = getChildFragmentManager();
        Fragment f = fm.findFragmentById(R.id.layout_stack);
        applyFragmentConfiguration(f);
    }



    public void showRootView(int level) {
        int count = getChildFragmentManager().getBackStackEntryCount();
        // Pops at most as many entries as exist: with 3 entries and level 5, the loop runs 3
        // times; with 3 entries and level 1, it runs once.
        int removed = Math.min(count, level);
        for (int i = 0; i < removed; i++) {
            pop();
        }
    }

    public boolean isOnTop(Class<?> clazz) {
        Fragment f = getChildFragmentManager().findFragmentById(R.id.layout_stack);
        // False for an empty container; subclasses of clazz also match.
        return f != null && clazz.isInstance(f);
    }

    protected void replace(Fragment f, String tag, int layoutId) {
        if(f != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replaces whatever is in the given container without a back stack entry, so pop will
            // not undo it.
            ft.replace(layoutId, f, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commitAllowingStateLoss();
        }
    }
}
