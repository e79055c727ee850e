/*
 * Wraps support FragmentManager transactions for adding, replacing, finding and removing
 * fragments, mostly in the layout_content_container container. Several helpers log and return when
 * the manager is null. The replace and add-by-id helpers run executePendingTransactions right
 * after committing, so the new fragment can be found by tag or id as soon as the call returns.
 * addFragmentByTag and the remove helpers leave their commits to run later.
 */
package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentUtil {
    private static Logger logger = LoggerFactory.getLogger(FragmentUtil.class);
    public static final String NO_BACK_STACK = "noBackStack";
    public static final String ARGS_KEY_BACK_STACK_ENABLED = "backStackEnabled";

    /**
     * Replaces the content container's fragment and records the step on the back stack under
     * fragmentTitle, so Back restores the previous fragment; a plain commit throws if it is called
     * after the activity has saved its state.
     */
    public static void navigateTo(FragmentManager fm, Fragment newFragment,
                                  String fragmentTitle, String fragmentTag, Bundle bundleArgs) {
        if (fm == null) {
            logger.error("navigateTo(), fm = null");
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        newFragment.setArguments(bundleArgs);
        ft.replace(R.id.layout_content_container, newFragment, fragmentTag);
        ft.addToBackStack(fragmentTitle);
        ft.commit();
        fm.executePendingTransactions();
    }

    public static void replaceFragmentById(FragmentManager fm,
                                           Fragment f, Bundle bundleArgs, String tag, int id) {
        if (fm == null) {
            logger.error("replaceFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        // Arguments are set only when both the fragment and the bundle exist, so a null bundle
        // keeps whatever arguments the fragment already has.
        if (f != null && bundleArgs != null) {
            f.setArguments(bundleArgs);
        }
        // No back stack entry is added, so Back does not undo this replacement;
        // commitAllowingStateLoss lets it run after state saving, but the change can be lost on
        // restore.
        ft.replace(id, f, tag);
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static Fragment findFragmentByTag(FragmentManager fm,
                                             String tag) {
        if (fm == null || TextUtils.isEmpty(tag)) {
            return null;
        }

        return fm.findFragmentByTag(tag);
    }

    public static Fragment findFragmentById(FragmentManager fm, int containerViewId) {
        return fm.findFragmentById(containerViewId);
    }

    /**
     * Add fragment without tag
     */
    public static void addFragment(FragmentManager fm, Fragment f, Bundle bundleArgs) {
        addFragment(fm, f, bundleArgs, null);
    }

    public static void addFragment(FragmentManager fm, Fragment f, Bundle bundleArgs, String tag) {
        addFragmentById(fm, f, bundleArgs, tag, R.id.layout_content_container);
    }

    public static void addFragmentByTag(FragmentManager fm, Fragment f,
                                        String tag) {
        if (fm == null) {
            logger.error("addFragmentByTag(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        // The fragment is added without a container, so it gets no view slot; the commit is
        // asynchronous, and a lookup right after it may not find the fragment yet.
        ft.add(f, tag);
        ft.commit();
    }

    public static void addFragmentById(FragmentManager fm, Fragment f,
                                       Bundle args, int id) {
        addFragmentById(fm, f, args, null, id);
    }

    public static void addFragmentById(FragmentManager fm, Fragment f, Bundle args, String tag, int id) {
        if (fm == null) {
            logger.error("addFragmentById(), fm = null");
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        f.setArguments(args);
        // A null tag uses the untagged add, so the fragment can then be found only by container
        // id.
        if (tag == null) {
            ft.add(id, f);
        } else {
            ft.add(id, f, tag);
        }

        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    public static void addFragmentById(FragmentManager fm, Fragment f,
                                       int id) {
        addFragmentById(fm, f, null, id);
    }

    public static void removeFragmentById(FragmentManager fm, int id) {
        Fragment f = findFragmentById(fm, id);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            // This removal may run after state is saved, unlike removeFragmentByTag's plain
            // commit; neither remove helper executes pending transactions.
            ft.commitAllowingStateLoss();
        }
    }

    public static void removeFragmentByTag(FragmentManager fm, String tag) {
        Fragment f = findFragmentByTag(fm, tag);
        if (f != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    private FragmentUtil() {
    }
}
