/*
 * Supplies the pager with one PageFragment per EntityBase in its list. reload copies a new list in
 * and signals a data change. getItemPosition keeps a fragment only if its page still sits at the
 * position it was created for, so moved or removed pages get rebuilt. setPrimaryItem tracks the
 * current fragment, switches user-visible hints between the old and new fragment, and gives the
 * new one the shared page control. Index lookups return null when out of range.
 */
package com.belrazo.binder.ui.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorePagerAdapter extends FragmentStatePagerAdapter {
    private static final Logger LOG = LoggerFactory.getLogger(CorePagerAdapter.class);
    /**
     * Shared with each fragment this adapter creates or makes primary.
     */
    protected IPageControl mPageControl;
    /**
     * Changed in place by reload and not reassigned in this class.
     */
    protected List<EntityBase> mPagesList = new ArrayList<>();
    private Fragment primaryItem;

    public CorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void reload(List<EntityBase> allPages) {
        LOG.debug("reload allPages=" + allPages);
        if (allPages == null) {
            LOG.error("reload(), no pages");
            return;
        }
        // Copying first means that reload(getPages()) doesn't clear its own source before adding
        // it back.
        List<EntityBase> pages = new ArrayList<>(allPages);
        if (!mPagesList.isEmpty()) {
            mPagesList.clear();
        }
        mPagesList.addAll(pages);
        // A null input returns before this point, leaving the old pages and no refresh.
        super.notifyDataSetChanged();
    }

    public List<EntityBase> getPages() {
        return mPagesList;
    }

    public EntityBase getPage(int index) {
        // Gives null instead of throwing for a negative or too-large index.
        return mPagesList == null || mPagesList.size() <= index || index < 0
                ? null : mPagesList.get(index);
    }

    public int getPagePosition(EntityBase page) {
        LOG.debug("getPagePosition page=" + page);
        if (page == null) {
            return -1;
        }
        if (mPagesList != null) {
            for (int n = 0; n < mPagesList.size(); n++) {
                EntityBase p = mPagesList.get(n);
                // Matching relies on EntityBase.equals; the first match wins.
                if (p != null && p.equals(page)) {
                    return n;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the page after position, or null past the end. For example, position -1 returns the
     * first page.
     */
    public EntityBase getNextPage(int position) {
        EntityBase currentPage = null;
        if (mPagesList != null) {
            int currentIndex = position + 1;
            if ((currentIndex >= 0) && (currentIndex < mPagesList.size())) {
                currentPage = mPagesList.get(currentIndex);
            }
        }
        return currentPage;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        EntityBase page = getPage(position);
        if (page == null) {
            LOG.error("getItem(), no page at {}", position);
            // A blank Fragment keeps the pager working when the position is out of range;
            // getItemPosition then gives it POSITION_NONE.
            fragment = new Fragment();
        } else {
            // The position stored here is what getItemPosition later compares against.
            PageFragment pageFragment = PageFragment.newInstance(page, position);
            pageFragment.setPageControl(mPageControl);
            fragment = pageFragment;
        }
        return fragment;
    }

    public int getItemPosition(Object object) {
        if (mPagesList != null && object instanceof PageFragment) {
            PageFragment f = (PageFragment) object;
            EntityBase page = f.getPage();
            if (page != null) {
                // Example: a page created at 2 that reload moved to 3 gives 3 != 2, so
                // POSITION_NONE makes the pager rebuild it. A removed page gives -1, which is also
                // rebuilt, and blank fragments are always rebuilt.
                int position = mPagesList.indexOf(page);
                int oldPosition = f.getPagePosition();
                if (position != -1) {
                    if (oldPosition == position) {
                        return POSITION_UNCHANGED;
                    }
                }
            }
        }

        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPagesList == null ? 0 : mPagesList.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The base adapter's own primary-item handling runs first.
        super.setPrimaryItem(container, position, object);

        if (object != null) {
            Fragment fragment = (Fragment) object;

            // Hints and page control change only when the primary fragment actually changes.
            if (fragment != primaryItem) {
                if (primaryItem != null) {
                    primaryItem.setUserVisibleHint(false);
                }

                if (fragment != null) {
                    fragment.setUserVisibleHint(true);
                }
                primaryItem = fragment;
                // Reapplies the current page control, which may have been set after this fragment
                // was created.
                if (primaryItem instanceof PageFragment) {
                    ((PageFragment) primaryItem).setPageControl(mPageControl);
                }
            }
        }
    }

    public Fragment getPrimaryItem() {
        return primaryItem;
    }

    public void setPageControl(IPageControl pageControl) {
        // Reaches only fragments created later or made primary afterwards, not the current primary
        // one.
        mPageControl = pageControl;
    }
}
