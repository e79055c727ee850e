/*
 * Pages through binder entities, driving a presenter and routing event-bus messages and touches.
 * On attach it passes a CorePagerVO tag to the presenter, registers itself as the presenter's view
 * and subscribes to the bus. On detach it cleans up and drops the presenter and unsubscribes. Each
 * create, update, delete or reorder notification triggers a full reload through the presenter,
 * whose result replaces the adapter's list and is reported to the listener. A swipe is intercepted
 * only when the primary fragment is neither editing nor scaled, switching is enabled, and the
 * current page is not a web, URL or map page.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageFragment;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderPager extends ViewPager implements CorePagerView {
    private static final Logger LOG = LoggerFactory.getLogger(BinderPager.class);
    /**
     * Created in init and set to null on detach, so a pager attached again after detaching skips
     * all presenter work.
     */
    protected CorePagerPresenter mPresenter;
    private CorePagerView.OnCorePagerListener onCorePagerListener;
    private OnPageContainerListener onPageContainerListener;
    /**
     * Starts true. Each intercepted ACTION_DOWN sets it to false, and the setCurrentItem overrides
     * set it again.
     */
    private boolean pageChangedByCode = true;
    /**
     * Holds the x and y of the last ACTION_DOWN, used to measure horizontal drag; reset to 0,0 on
     * ACTION_UP.
     */
    private Point touchDownPoint = new Point();
    private boolean pageSwitchEnabled = true;
    /**
     * Given in dp here; init converts it to pixels.
     */
    private int edgeWidth = 25;
    /**
     * Pixel x beyond which a touch counts as the right edge strip; computed in init.
     */
    private int rightEdge = 0;

    public BinderPager(Context context) {
        super(context);
        init(context);
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCorePagerListener(CorePagerView.OnCorePagerListener onCorePagerListener) {
        this.onCorePagerListener = onCorePagerListener;
    }

    public void setOnPageContainerListener(OnPageContainerListener onPageContainerListener) {
        this.onPageContainerListener = onPageContainerListener;
    }

    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPresenter != null) {
            Object tag = getTag();
            if (tag instanceof CorePagerVO) {
                mPresenter.initialize((CorePagerVO) tag);
            }
            mPresenter.onViewCreate(this);
        }
        // Registration happens even without a presenter, matching the unconditional unregister on
        // detach.
        registerCoreBusEvent();

    }

    @Override
    protected void onDetachedFromWindow() {
        if (mPresenter != null) {
            // cleanup runs before onViewDestroy, and the presenter is dropped afterwards.
            mPresenter.cleanup();
            mPresenter.onViewDestroy();
            mPresenter = null;
        }
        unregisterCoreBusEvent();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        // The event id decides how obj is cast: a MotionEvent, a Map with "url" and "fileName"
        // keys, or a String. Other ids are ignored.
        switch (event.getId()) {
            case 501:
                if (onPageContainerListener != null) {
                    onPageContainerListener.onSingleTapConfirmed((MotionEvent) event.obj);
                }
                break;
            case 502:
                if (onPageContainerListener != null) {
                    Map<String, String> params = (Map<String, String>) event.obj;
                    onPageContainerListener.onPlayVideo(params.get("url"), params.get("fileName"));
                }
                break;
            case 503:
                if (onPageContainerListener != null) {
                    onPageContainerListener.onPlayAudio((String) event.obj);
                }
                break;
        }
    }

    public boolean isPageChangedByCode() {
        return this.pageChangedByCode;
    }

    public void resetPageChangedByCodeFlag() {
        this.pageChangedByCode = false;
    }

    public void setPageSwitchEnabled(boolean enabled) {
        this.pageSwitchEnabled = enabled;
    }

    public void showProgress() {
    }

    public void hideProgress() {
    }

    @Override
    public void setListItems(List<EntityBase> items) {
        LOG.debug("setListItems pages=" + items);
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            adapter.reload(items);
        }
    }

    @Override
    public void jumpTo(EntityBase item) {
        LOG.debug("jumpTo page=" + item);
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            int position = adapter.getPagePosition(item);
            if(position == -1) {
                position = 0;
            }
            // Here true is the changedByCode flag of the override below, not ViewPager's
            // smooth-scroll flag; super.setCurrentItem(int) is what actually moves the pager.
            setCurrentItem(position, true);
            // For position 0 the listener is told directly; other positions get no direct
            // notification here.
            if(position == 0) {
                if (onCorePagerListener != null) {
                    onCorePagerListener.notifyPageSelected(0);
                }
            }
        }
    }

    @Override
    public <T> void notifyItemsDeleted(List<T> itemsDeleted) {
        // All four notifications ignore the changed items and reload the whole list.
        reload();
    }

    @Override
    public <T> void notifyItemsCreated(List<T> itemsCreated) {
        reload();
    }

    @Override
    public <T> void notifyItemsUpdated(List<T> itemsUpdated) {
        reload();
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reload();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (getAdapter().getCount() == 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
        }

        // Defaults to true, so an event whose handling threw IllegalArgumentException still counts
        // as consumed.
        boolean handled = true;
        try {
            handled = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return handled;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When there is no primary fragment, or it is editing or scaled, every event returns
        // false, so touches go to the page.
        if (getPrimaryFragment() != null && !getPrimaryFragment().isEditing() && !getPrimaryFragment().isScaled()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch marks the next page change as user-made.
                resetPageChangedByCodeFlag();
                // Example: 1080 px wide at density 3 gives edgeWidth 75 and rightEdge 1005, so a
                // down at x=40 or x=1050 is intercepted at once; this happens only after the
                // fragment check above has passed.
                touchDownPoint.x = (int) ev.getX();
                touchDownPoint.y = (int) ev.getY();
                // touches starting in the left or right edge zone are always intercepted
                if (touchDownPoint.x < edgeWidth || touchDownPoint.x > rightEdge) {
                    return true;
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                touchDownPoint.x = 0;
                touchDownPoint.y = 0;
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // With switching disabled, moves are never intercepted, not even by ViewPager's
                // own logic.
                if (!pageSwitchEnabled) {
                    return false;
                }
                if (isSwipable()) {
                    // A one-finger move is intercepted once its horizontal distance reaches touch
                    // slop, and vertical distance is ignored. With a slop of 24, a down at x=300
                    // and a move to x=320 gives 20 and returns false. Multi-finger moves and
                    // non-swipable pages fall through to ViewPager.
                    if (ev.getPointerCount() == 1) {
                        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
                        int mTouchSlop = configuration.getScaledTouchSlop();
                        Point curpoint = new Point((int) ev.getX(), (int) ev.getY());
                        int diff = Math.abs(curpoint.x - touchDownPoint.x);
                        return diff >= mTouchSlop;
                    }
                }
            }
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    /**
     * Returns false for web, URL and map pages and for a scaled primary fragment; true otherwise,
     * including when there is no adapter.
     */
    protected boolean isSwipable() {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        boolean isWebPage = false;
        int pagePos = super.getCurrentItem();
        if (adapter != null) {
            EntityBase page = adapter.getPage(pagePos);
            if (isWebPage(page) || isMapPage(page)) {
                isWebPage = true;
            }
            if(isWebPage) {
                return false;
            }
            PageFragment pageFragment = (PageFragment) adapter.getPrimaryItem();
            if(pageFragment != null) {
                return !pageFragment.isScaled();
            }
        }
        return true;
    }

    protected PageFragment getPrimaryFragment() {
        LOG.debug("getPrimaryFragment ");
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        // Returns null when no adapter is set.
        return (adapter != null) ? ((PageFragment) adapter.getPrimaryItem()) : null;
    }

    protected boolean isTouchPageCenter(MotionEvent ev) {
        CorePagerAdapter adapter = (CorePagerAdapter) getAdapter();
        if (adapter != null) {
            PageFragment pageFragment = (PageFragment) adapter.getPrimaryItem();
            if(pageFragment != null) {
                return pageFragment.isInCenter((int) ev.getX(), (int) ev.getY());
            }
        }
        return false;
    }

    public void setCurrentItem(int item) {
        LOG.debug("setCurrentItem position=" + item);
        super.setCurrentItem(item);
        // The flag is set after the move, so listeners fired during super.setCurrentItem still see
        // the previous value.
        pageChangedByCode = true;
    }

    public void setCurrentItem(int item, boolean changedByCode) {
        LOG.debug("setCurrentItem position=" + item + " changedByCode=" + changedByCode);
        // Unlike the one-argument version, the flag is set before the move.
        this.pageChangedByCode = changedByCode;
        super.setCurrentItem(item);
    }

    protected void init(Context context) {
        LOG.debug("init(context) ");
        // Width goes from pixels to dp and back. Example: 1080 px at 480 dpi gives 360 dp, and
        // dip2px(360) at density 3.0 gives 1080.
        int screenWidthDp = getScreenWidthInDp(context);
        int screenWidthPx = dip2px(context, screenWidthDp);
        // Must run before rightEdge is computed, because rightEdge subtracts the pixel value.
        edgeWidth = dip2px(context, edgeWidth);
        rightEdge = screenWidthPx - edgeWidth;
        initPresenter();
    }

    protected void initPresenter() {
        mPresenter = new CorePagerPresenterImpl();
    }

    protected int getScreenWidthInDp(Context ctx) {
        DisplayMetrics displaymetrics = ctx.getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        // densityDpi divided by 160 is the display's dp-to-pixel scale.
        float deviceDensity = getScreenDensity(ctx) / 160.0F;
        return (int) (((float) screenWidth) / deviceDensity);
    }

    protected int getScreenDensity(Context ctx) {
        return ctx == null ? 0 : ctx.getResources().getDisplayMetrics().densityDpi;
    }

    protected int dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 25 dp at 2.625 gives 65.625 +
        // 0.5 = 66.125, which becomes 66.
        return (int) (dpValue * scale + 0.5F);
    }

    protected boolean isWebPage(EntityBase page) {
        boolean isWeb = false;
        if (page instanceof BinderPage) {
            int type = ((BinderPage) page).getType();
            // URL pages count as web pages here too.
            if (type == Constants.BinderPageType.PAGE_TYPE_WEB || type == Constants.BinderPageType.PAGE_TYPE_URL) {
                isWeb = true;
            }
        }
        return isWeb;
    }

    protected boolean isMapPage(EntityBase page) {
        if (page instanceof BinderPage) {
            int type = ((BinderPage) page).getType();
            if (type == Constants.BinderPageType.PAGE_TYPE_GEO) {
                return true;
            }
        }
        return false;
    }

    protected boolean isUnknownPage(EntityBase page) {
        if (page instanceof BinderFile) {
            return true;
        }
        return false;
    }

    protected void reload() {
        if (mPresenter != null) {
            mPresenter.reload(new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    // The presenter's result is cast to a page list without a type check.
                    applyResponse((List<EntityBase>) o);

                }

                public void applyResponse(List<EntityBase> response) {
                    setListItems(response);
                    if (onCorePagerListener != null) {
                        // A null response leaves the adapter's old pages in place, because the
                        // adapter returns early on null, but the listener is still told the pager
                        // is empty.
                        if ((response == null) || response.isEmpty()) {
                            onCorePagerListener.notifyPagerEmpty();
                        } else {
                            // Reports the index the pager holds after the list was replaced.
                            onCorePagerListener.notifyPageSelected(getCurrentItem());
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // On error only a log line is written; the pages shown stay as they were.
                    LOG.error("reload(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    public void dimBackground(boolean dim) {
        getPrimaryFragment().dimBackground(dim);
    }

    /**
     * Receives the tap, video and audio events that onSubscribeEvent takes from the bus.
     */
    public interface OnPageContainerListener {
        void onSingleTapConfirmed(MotionEvent e);
        void onPlayVideo(String url, String fileName);
        void onPlayAudio(String url);
    }
}
