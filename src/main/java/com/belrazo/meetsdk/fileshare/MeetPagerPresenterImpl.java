/*
 * Presenter for a pager view of the pages shared in the live session. initialize copies binder,
 * folder and page from the value object, then, if a session provider exists, attaches this object
 * as file and page listener to the session's interactor and takes its currently shared page as the
 * opened page. It also creates, once, a LiveSessionEvents subscription that moves the view to the
 * newly shared page on each switch. onViewCreate stores the view, shows progress and reloads,
 * which lists all of the interactor's pages and jumps to the opened page. cleanup detaches the
 * listener, runs the base cleanup and tears down the subscription.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

public class MeetPagerPresenterImpl extends CorePagerPresenterImpl implements LiveSessionInteractor.OnFilePageEventListener {
    static final String logTag = MeetPagerPresenterImpl.class.getSimpleName();
    private LiveSessionEvents sessionEvents;
    private LiveSessionInteractor interactor;

    @Override
    public void initialize(CorePagerVO vo) {
        Log.e(logTag, "initialize value="+vo);
        mBinder = vo.getBinder();
        mOpenedFolder = vo.getOpenedFolder();
        mOpenedPage = vo.getOpenedPage();
        //hook up the Live Session Interactor
        if (interactor != null) {
            interactor.removeOnFilePageEventListener(this);
        }
        if (MeetClient.getClient().getSessionProvider() != null) {
            // The provider must be an MxSessionProvider for this cast.
            interactor = ((MxSessionProvider)MeetClient.getClient().getSessionProvider()).getLiveSessionInteractor();
            interactor.addOnFilePageEventListener(this);
            // The shared page replaces the page taken from the value object.
            mOpenedPage = interactor.getSharingPage();
        }

        // Made once until cleanup; a later initialize with another binder keeps the first binder's
        // subscription.
        if (sessionEvents == null) {
            sessionEvents = new LiveSessionEvents(SdkFactory.getBinderSdk(), mBinder.getObjectId());
            sessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(logTag, "onPageSharingSwitched ");
                    // Skipped when no session provider was present in initialize.
                    if (interactor != null) {
                        mOpenedPage = interactor.getSharingPage();
                    }
                    // The view may not exist yet, and a null page is not passed to jumpTo here.
                    if(mView != null && mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                }

                @Override
                public void onLaserPointerCleared(String pageId) {

                }

                @Override
                public void onLaserPointerMoved(String pageId, long x, long y) {

                }
            });
            sessionEvents.subscribeEvents();
        }
    }

    @Override
    public void cleanup() {
        Log.d(logTag, "cleanup");
        // The file page listener added in initialize is removed here, along with the session events.
        if (interactor != null) {
            interactor.removeOnFilePageEventListener(this);
        }
        // Base cleanup runs after this object is detached from the interactor.
        super.cleanup();
        if (sessionEvents != null) {
            sessionEvents.cleanup();
            // Cleared so the next initialize builds a new subscription.
            sessionEvents = null;
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        Log.d(logTag, "onViewCreate");
        mView = view;
        mView.showProgress();
        // Shows progress first; when interactor is null reload never calls back, so setListItems
        // never runs.
        reload();
    }

    @Override
    public void reload(Interactor.Callback<List<EntityBase>> callback) {
        Log.d(logTag, "reload");
        // Without an interactor the callback is never invoked, neither onCompleted nor onError.
        if (interactor != null) {
            callback.onCompleted(interactor.getAllPages());
        }
    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.d(logTag, "onFileCreated");
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.d(logTag, "onFileDeleted");
    }

    @Override
    public void onPageCreated(BinderPage page) {
        Log.d(logTag, "onPageCreated page="+page);
        if (mView != null) {
            // Null passes no items; the view gets only the signal that items were created.
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onPageDeleted(BinderPage page) {
        Log.d(logTag, "onPageDeleted page="+page);
        if (mView != null) {
            mView.notifyItemsDeleted(null);
        }
    }

    public void reload() {
        reload(new Interactor.Callback() {
            @Override
            public void onCompleted(Object o) {
                applyPages((List<EntityBase>) o);
            }

            public void applyPages(List<EntityBase> response) {
                // Relies on onViewCreate having set mView; unlike onPageSharingSwitched, jumpTo
                // gets mOpenedPage even when it is null.
                mView.setListItems(response);
                Log.d(logTag, "reload() mOpenedPage=" + mOpenedPage);
                mView.jumpTo(mOpenedPage);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

}
