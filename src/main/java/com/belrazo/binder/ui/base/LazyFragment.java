package com.belrazo.binder.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A fragment whose views are built in onCreateViewLazy. With the argument
 * "intent_boolean_lazyLoad" set, that waits until the fragment is first shown to the user (as a
 * pager's page); otherwise it runs at once from onCreateView.
 */
public abstract class LazyFragment extends MXFragment {
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    private FrameLayout layout;
    private boolean created;
    private boolean waiting;
    private Bundle savedState;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        Bundle args = getArguments();
        boolean lazy = args != null && args.getBoolean(INTENT_BOOLEAN_LAZYLOAD, false);
        // Deferred only when lazy loading is asked for and the page is not yet visible. Until then
        // an empty frame stands in as the view.
        if (lazy && !getUserVisibleHint()) {
            layout = new FrameLayout(getActivity());
            super.setContentView(layout);
            waiting = true;
            // Kept so the deferred onCreateViewLazy gets the same saved state later.
            savedState = savedInstanceState;
        } else {
            created = true;
            onCreateViewLazy(savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Builds the real view once, the first time the page becomes visible.
        if (isVisibleToUser && waiting && !created && getContentView() != null) {
            created = true;
            onCreateViewLazy(savedState);
            // Cleared only after the build. While the build runs, its setContentView calls still
            // go into the placeholder frame.
            waiting = false;
        }
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    @Override
    protected void setContentView(View view) {
        // While waiting, content goes into the placeholder frame, which is already the fragment's
        // view.
        if (layout != null && waiting) {
            layout.removeAllViews();
            layout.addView(view);
        } else {
            super.setContentView(view);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so a recreated view goes through the lazy path again.
        layout = null;
        created = false;
        waiting = false;
    }
}
