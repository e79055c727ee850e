/*
 * Hosts a pager of shared pages for one binder object. It acts as the IPageControl for every page
 * fragment and relays their annotation events to an OnSharingViewEventListener supplied by the
 * host. The host sets the object id, sharing page id, file-share flag and listener before the
 * fragment is created. The first three are saved and restored across recreation; the listener is
 * not. Calls from the host, such as moving the laser pointer or finishing an annotation, go to the
 * pager's primary page fragment. When the file-share flag is set, the fragment is registered with
 * the session's file presenting provider from onCreate to onDestroy.
 */
package com.belrazo.meetsdk.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreDeviceUtil;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;

public class SharingPageFragment extends Fragment implements IPageControl {
    private final static String TAG = SharingPageFragment.class.getSimpleName();
    /**
     * These keys are used both when saving state and when restoring it in onCreate, so they must
     * stay in step.
     */
    public final static String ARGS_OBJECT_ID = "objectId";
    public final static String ARGS_PAGE_ID = "pageId";
    public final static String ARGS_IS_FILE_SHARE = "is_file_share";

    protected MeetBinderPager mPager;
    protected MeetPagerAdapter mPagerAdapter;
    protected CorePagerVO mPagerVO;
    protected String mObjectId;
    protected String mSharingPageId;

    protected View mRootView;
    private OnSharingViewEventListener mSharingUIEventListener;
    private boolean mIsFileShare;

    /**
     * Android recreates fragments through a public no-argument constructor, so after recreation
     * the setters are not called again and only the saved bundle fills the fields.
     */
    public SharingPageFragment() {
    }

    public void setObjectId(String objectId) {
        mObjectId = objectId;
    }

    public void setSharingPageId(String sharingPageId) {
        mSharingPageId = sharingPageId;
    }

    public void setIsFileShare(boolean isFileShare) {
        mIsFileShare = isFileShare;
    }

    public void setOnSharingUIEventListener(OnSharingViewEventListener listener) {
        mSharingUIEventListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored bundle overrides whatever the setters stored, and it must be read before the
        // file-share check below.
        if (savedInstanceState != null) {
            mObjectId = savedInstanceState.getString(ARGS_OBJECT_ID);
            mSharingPageId = savedInstanceState.getString(ARGS_PAGE_ID);
            mIsFileShare = savedInstanceState.getBoolean(ARGS_IS_FILE_SHARE);
        }

        // File share fragments register with the presenting provider for their whole lifetime and
        // unregister in onDestroy.
        if (mIsFileShare && getFileProvider() != null) {
            getFileProvider().onSharingFragmentCreated(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflates the layout for the fragment
        mRootView = inflater.inflate(getLayoutId(), container, false);

        // The layout must contain a MeetBinderPager with the id pager, or this cast fails.
        mPager = (MeetBinderPager) mRootView.findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(0);
        mPagerAdapter = new MeetPagerAdapter(getChildFragmentManager());
        mPagerAdapter.setPageControl(this);
        // A CorePagerVO naming only the binder object id is attached as the pager's tag before the
        // adapter is set.
        mPagerVO = new CorePagerVO();
        BinderObject binder = new BinderObject();
        binder.setObjectId(mObjectId);
        mPagerVO.setBinder(binder);
        mPager.setTag(mPagerVO);
        mPager.setAdapter(mPagerAdapter);
        // Page switching follows the listener's canSwitchPage. It is off when no listener has been
        // set by the time the view is created.
        if (mSharingUIEventListener != null) {
            mPager.setPageSwitchEnabled(mSharingUIEventListener.canSwitchPage());
        } else {
            mPager.setPageSwitchEnabled(false);
        }

        // After recreation, the child fragment manager may already hold restored page fragments
        // that did not come from the adapter's getItem. This loop points their page control back
        // at this fragment. The null check covers a manager that reports no fragment list.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment item : getChildFragmentManager().getFragments()) {
                if (item instanceof PageFragment) {
                    ((PageFragment) item).setPageControl(this);
                }
            }
        }

        mPager.setOnCorePagerListener(new CorePagerView.OnCorePagerListener() {
            @Override
            public void notifyPageSelected(int position) {

            }

            @Override
            public void notifyPagerEmpty() {
                // An empty pager is reported to the listener as a null page selection.
                Log.w(TAG, "notifyPagerEmpty");
                if (mSharingUIEventListener != null) {
                    mSharingUIEventListener.onPageSelected(null);
                }
            }
        });

        mPager.setOnPageContainerListener(new BinderPager.OnPageContainerListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent e) {

            }

            @Override
            public void onPlayVideo(String url, String filename) {
                CoreDeviceUtil.playVideo(getActivity(), url, filename);
            }

            @Override
            public void onPlayAudio(String url) {
                CoreDeviceUtil.playAudio(getActivity(), url);
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cast requires the adapter's page at each position to be a BinderPage or
                // null.
                BinderPage page = (BinderPage)mPagerAdapter.getPage(position);
                if (mSharingUIEventListener != null) {
                    mSharingUIEventListener.onPageSelected(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_OBJECT_ID, mObjectId);
        outState.putString(ARGS_PAGE_ID, mSharingPageId);
        outState.putBoolean(ARGS_IS_FILE_SHARE, mIsFileShare);
    }

    @Override
    public void onDestroyView() {
        // Detaches drawables and empties the view tree, to drop references held by views.
        releaseViewTree(mRootView);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is kept while only the view goes away, as it is set once at creation.
        clearSharingListener();

        // This runs in onDestroy, matching the registration in onCreate, so the fragment stays
        // registered while only its view goes away.
        if (mIsFileShare && getFileProvider() != null) {
            getFileProvider().onSharingFragmentDestroyed(this);
        }
    }

    private void clearSharingListener() {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener = null;
        }
    }

    /**
     * Walks the tree depth first, detaching background callbacks and image drawables. Each group's
     * children are released before the group is emptied.
     */
    private void releaseViewTree(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ((ImageView)view).setImageDrawable(null);
        }
        boolean isAdapterView = view instanceof AdapterView;

        // AdapterView does not support removeAllViews, and throws if it is called, so adapter
        // views are neither emptied nor walked into.
        if (view instanceof ViewGroup && !isAdapterView) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                releaseViewTree(((ViewGroup)view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_filesharing_view;
    }

    /**
     * The adapter's primary item is cast to PageFragment. The methods below check the result for
     * null before calling it.
     */
    public PageFragment getPrimaryFragment() {
        return (PageFragment)mPagerAdapter.getPrimaryItem();
    }

    @Override
    public void showSelectContextMenu(RectF rectf, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onShowSelectContextMenu(rectf, shapeDrawStyle, isMultipleSelect);
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onHideSelectContextMenu();
        }
    }

    @Override
    public void setUndoEnabled(boolean isEnabled) {
        if (mSharingUIEventListener!= null) {
            mSharingUIEventListener.onSetUndoEnabled(isEnabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean isEnabled) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onSetRedoEnabled(isEnabled);
        }
    }

    @Override
    public void pickImage() {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onPickImage();
        }
    }

    /**
     * Requests for the shape draw tool and the stroke setting button take no action in this
     * fragment.
     */
    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {

    }

    @Override
    public void showStrokeSettingButton(Integer colorIndex, float width) {

    }

    @Override
    public void editSignature() {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onEditSignature();
        }
    }

    @Override
    public String getSignaturePath() {
        // Reads the signature path from the app's private "belrazo_cfg" preferences and returns
        // null when none is stored. It needs the fragment to be attached to an activity.
        SharedPreferences pref = getActivity().getApplicationContext().getSharedPreferences("belrazo_cfg", Context.MODE_PRIVATE);
        String path = null;

        if (pref != null) {
            path = pref.getString("KEY_SIGNATURE_PATH", null);
        }

        return path;
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onCreateAudioBubble(bubbleTagData);
        }
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onEditAudioBubble(bubbleTagData);
        }
    }

    @Override
    public void showBubblePlayIndicator(boolean showPlay, RectF playRect) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onShowBubblePlayIndicator(showPlay, playRect);
        }
    }

    /**
     * Bubble text and text style requests are not passed on to the listener, even though the
     * listener declares matching methods.
     */
    @Override
    public void showBubbleText(String text, float x, float y, Integer color, float fontSize, Integer fillColor, float fillFrame, Typeface typeface) {

    }

    @Override
    public void showTextStyleSelectView(TextTagData tagData, float x, float y) {

    }

    @Override
    public void hideTextStyleSelectView() {

    }

    @Override
    public void onLaserPointerMoved(String toObjectId, long px, long py) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onLaserPointerMoved(toObjectId, px, py);
        }
    }

    @Override
    public void onLaserPointerCleared(String toObjectId) {
        if (mSharingUIEventListener != null) {
            mSharingUIEventListener.onLaserPointerCleared(toObjectId);
        }
    }

    /**
     * The page argument is not consulted; the pointer moves on whichever page fragment is primary.
     */
    public void moveLaserPointerTo(BinderPage toPage, long px, long py) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().moveLaserPointerTo(px, py);
        }
    }

    /**
     * As with moving, the page argument is ignored and the primary page fragment is cleared.
     */
    public void clearLaserPointer(BinderPage toPage) {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().clearLaserPointer();
        }
    }

    public void doneAnnotation() {
        if (getPrimaryFragment() != null) {
            getPrimaryFragment().doneEdit();
        }
    }

    /**
     * Before onCreateView both the pager and the adapter are null, so this returns null.
     */
    public EntityBase getCurrentPage() {
        int pos = getCurrentItem();
        return mPagerAdapter != null ? mPagerAdapter.getPage(pos) : null;
    }

    public BinderPage getSharingPage() {
        return mSharingUIEventListener != null ? mSharingUIEventListener.getSharingPage() : null;
    }

    protected int getCurrentItem() {
        // Returns -1 when no pager has been created yet.
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    /**
     * Returns null when there is no session. Otherwise the cast requires the session's file
     * presenting provider to be an MxFilePresentingProvider.
     */
    private MxFilePresentingProvider getFileProvider() {
        return MeetClient.getClient().getSessionProvider() == null ? null :
        (MxFilePresentingProvider) MeetClient.getClient().getSessionProvider().getFilePresentingProvider();
    }
}
