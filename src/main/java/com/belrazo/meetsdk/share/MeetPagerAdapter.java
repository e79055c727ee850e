/*
 * Supplies the pager with a LivePageFragment for each position that has a page, and a blank
 * Fragment for a position that has none. Each page fragment is wired to the adapter's page
 * control.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.isdk.util.Log;

public class MeetPagerAdapter extends CorePagerAdapter {
    private static final String TAG = MeetPagerAdapter.class.getSimpleName();
    private BinderPage screenSharePage;

    public MeetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, "getItem position=" + position);

        EntityBase entity = getPage(position);

        Fragment f = null;
        // A position with no page gets an empty Fragment, so the pager still has an item to show.
        if (entity == null) {
            f = new Fragment();
        } else {
            BinderPage sharePage = null;
            if (entity instanceof BinderPage) {
                // The most recent screen share BinderPage handed out is kept in screenSharePage.
                if (((BinderPage) entity).isScreenShare()) {
                    sharePage = (BinderPage) entity;
                    screenSharePage = sharePage;
                }
            }
            LivePageFragment livePageFragment = LivePageFragment.newInstance(entity, position);
            // Page fragments report through the adapter's page control, which SharingPageFragment
            // sets to itself.
            livePageFragment.setPageControl(mPageControl);

            f = livePageFragment;
        }

        return f;
    }
}
