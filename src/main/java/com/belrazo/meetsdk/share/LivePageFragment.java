/*
 * Pager page fragment that builds a ScreenShareContainerView for the screen share page type. That
 * view is registered as the data listener of the session's screen share provider. Every other type
 * comes from the shared page container factory. onDestroyView unregisters the listener, and
 * newInstance packs the position and page identity into the fragment arguments.
 */
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.CorePageVO;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareContainerView;

public class LivePageFragment extends PageFragment {
    private final static String TAG = LivePageFragment.class.getSimpleName();

    private MxScreenShareProvider screenShareProvider;
    private ScreenShareContainerView screenShareView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createRootView();
    }

    @Override
    protected PageContainer getPageContainer(int type) {
        switch (type) {
            // 80 is the screen share page type
            case SharingPage.TYPE_SCREENSHARE:
                ScreenShareContainerView view = new ScreenShareContainerView(getContext());
                // Without a session the view is still returned, but it is not registered with any
                // provider and so receives no screen share data.
                if (MeetClient.getClient().getSessionProvider() != null) {
                    screenShareProvider = (MxScreenShareProvider) MeetClient.getClient().getSessionProvider().getScreenShareProvider();
                    screenShareProvider.setDataEventListener(view);
                }
                return view;
            default:
                return PageContainerProvider.getPageContainerFactory().create(getContext(), type);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(TAG, "onDestroyView mScreenShareProvider=" + screenShareProvider);
        // Detaching the listener stops the provider from calling into this page's container after
        // its view is gone. Clearing the field makes a second call do nothing.
        if (screenShareProvider != null) {
            screenShareProvider.setDataEventListener(null);
            screenShareProvider = null;
        }

        // screenShareView is never assigned in this class, so this branch and createRootView only
        // act if it is set.
        if (screenShareView != null) {
            screenShareView.releaseResource();
            screenShareView = null;
        }
    }

    private void createRootView() {
        // Sharing info is refreshed only for the page the user can see.
        if (getUserVisibleHint() && screenShareView != null) {
            screenShareView.restoreScreenShareView();
        }
    }

    /**
     * The arguments hold the position under "position". For a BinderPage only, they also hold a
     * CorePageVO with its id and object id under "entity". Other entities carry the position
     * alone.
     */
    public static LivePageFragment newInstance(EntityBase entity, int pos) {
        LivePageFragment frag = new LivePageFragment();
        Bundle args = new Bundle();
        args.putInt("position", pos);
        if (entity instanceof BinderPage) {
            CorePageVO corePageVO = new CorePageVO();
            corePageVO.setId(entity.getId());
            corePageVO.setObjectId(entity.getObjectId());
            args.putParcelable("entity", corePageVO);
        }

        frag.setArguments(args);

        return frag;
    }
}
