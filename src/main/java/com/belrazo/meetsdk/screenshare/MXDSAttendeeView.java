/*
 * Shows a remote shared screen as a page view: each shared monitor becomes an MXDSMonitorView
 * child layer, and an MXDSCursorView child draws the remote mouse pointer on top. Screen-share
 * events arrive as calls to shareMointor, updateMonitor, unsharedMonitor and updateMouse, which
 * keep monitorViews, the page's mLayers list and the view's children in step. Layout takes the
 * union of all monitor rectangles, centers it in the client area at mScaleFactor and places the
 * cursor inside that centered rectangle. After each share the listener receives the union's size
 * as the page size. shareMointor accepts only one monitor view at a time.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.ui.annotation.pageview.PageViewBase;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

public class MXDSAttendeeView extends PageViewBase implements ILayer.MatrixListener {

    private static final String logTag = MXDSAttendeeView.class.getSimpleName();

    /**
     * Created lazily by the first updateMouse call that carries mouse info.
     */
    private MXDSCursorView cursorView;

    /**
     * Set false when the first finger goes down and true when a second pointer goes down.
     */
    private boolean touchActive = false;

    /**
     * One view per shared monitor; each entry is also a child view and, once shared, a page layer.
     */
    private List<MXDSMonitorView> monitorViews = new ArrayList<MXDSMonitorView>();

    private OnViewEventListener listener;

    private DSDefines.Size viewsSize = new DSDefines.Size();
    private Rect clipRect = new Rect();
    private Point cursorPoint = new Point();

    public MXDSAttendeeView(Context context) {
        super(context);
        showBlankScreen();
    }

    public void setEventListener(OnViewEventListener evt) {
        listener = evt;
    }

    /**
     * Walks the list from the end because removeMonitor deletes the current entry, and going
     * backwards keeps the remaining lower indices valid.
     */
    public void releaseChildViews() {
        Log.d(logTag, "releaseChildViews");
        if (monitorViews == null) {
            return;
        }
        for (int idx = monitorViews.size() - 1; idx >= 0; idx--) {
            MXDSMonitorView monView = monitorViews.get(idx);
            if (monView == null) {
                continue;
            }
            monView.release();
            removeMonitor(monView);
        }
        return;
    }

    /**
     * Records whether a second pointer joined, then passes the event to the base class and the
     * gesture detector. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchActive = false;
        } else if ((event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
                || (event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN)) {
            touchActive = true;
        }

        super.handleTouchEvent(event);
        detectGeneralGesture(event);
        return false;
    }

    /**
     * Zero dimensions are skipped, so mClientSize keeps the last non-empty size while the view is
     * not yet measured.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.e(logTag, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);
        if ((w != 0) && (h != 0)) {
            this.mClientSize.cx = w;
            this.mClientSize.cy = h;
            Log.e(logTag, "onSizeChanged mMyClientSize=" + mClientSize.toString());
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * An unknown id is only accepted while no monitor view exists. Once one monitor is shown, a
     * second id returns here without any effect, and its later updates are dropped by
     * updateMonitor. A new view fills the current view size, listens for matrix changes and joins
     * both the children and the layers before it is loaded with pixels.
     */
    public void shareMointor(MxScreenShareProvider.Monitor mon, int[] pMonitorBuf) {

        Log.e(logTag, "shareMointor the monitor id=" + mon.id + " total monitorViews=" + monitorViews.size());
        MXDSMonitorView monView = findMonitorView(mon.id);
        if (monView == null) {
            if (monitorViews.size() >= 1) {
                return;
            }
            Log.w(logTag, "shareMointor doesn't have the monitor id=" + mon.id);
            monView = new MXDSMonitorView(mon, getContext());
            monitorViews.add(monView);
            monView.addMatrixListener(this);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
            monView.setLayoutParams(params);

            addView(monView);
            mLayers.add(monView);
        }

        // The union is refreshed so the cache includes the monitor just added.
        mAllMonitorsRect = getAllMonitorsRect();
        monView.initView(mon, pMonitorBuf);

        requestLayout();

        // Positions the new monitor at once instead of waiting for the layout pass requested
        // above.
        layoutContent(0, 0, getWidth(), getHeight());
        if (listener != null) {
            listener.onPageSize(getAllViewsSize());
        }
    }

    /**
     * The union is taken before the view is removed. Once the last monitor is gone,
     * getAllMonitorsRect keeps returning this cached union, which still covers the removed
     * monitor.
     */
    public void unsharedMonitor(MxScreenShareProvider.Monitor mon) {

        Log.e(logTag, "unsharedMonitor the monitor id=" + mon.id + " total Monitor Views=" + monitorViews.size());
        MXDSMonitorView monView = findMonitorView(mon.id);

        mAllMonitorsRect = getAllMonitorsRect();
        if (monView != null) {
            if (monitorViews.size() == 0) {
                this.setVisibility(View.INVISIBLE);
            }
            removeMonitor(monView);
            mLayers.remove(monView);
            // Re-lays out the remaining children within the current bounds.
            layout(getLeft(), getTop(), getRight(), getBottom());
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the size of viewsRect counts, not its offset. The scaled size is centered on any axis
     * where it is smaller than the client and pinned to 0 where it is larger. Example: a 1920x1080
     * union at scale 0.5 is 960x540; in a 1080x720 client, left = (1080-960)/2 = 60 and top =
     * (720-540)/2 = 90, giving (60,90,1020,630).
     */
    protected Rect getCentralRect(Rect viewsRect, Rect clientRect) {
        Rect rcCentral = new Rect();
        int widthViewsScaled = (int) (viewsRect.width() * mScaleFactor);
        int heightViewsScaled = (int) (viewsRect.height() * mScaleFactor);
        int left = 0;
        int top = 0;
        if (widthViewsScaled < clientRect.width()) {
            left += (clientRect.width() - widthViewsScaled) / 2;
        }

        if (heightViewsScaled < clientRect.height()) {
            top += (clientRect.height() - heightViewsScaled) / 2;
        }

        rcCentral.set(left, top, left + widthViewsScaled, top + heightViewsScaled);
        return rcCentral;
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Converts the parent-relative bounds to local coordinates starting at (0,0).
        layoutContent(0, 0, right - left, bottom - top);
    }

    /**
     * Returns early when the view has no width or there are no monitor pixels to place. Monitor
     * views fill the whole client area, while the cursor view gets only the centered, scaled
     * rectangle, so cursor offsets start at the page's top-left corner.
     */
    private void layoutContent(int left, int top, int right, int bottom) {
        Rect viewsRect = getAllMonitorsRect();
        if ((right == 0) || (viewsRect.width() == 0) || (viewsRect.height() == 0)) {
            return;
        }
        float scale = mScaleFactor;
        Rect rcCentral;
        mClientSize.cx = right;
        mClientSize.cy = bottom;
        mClientRect.set(left, top, right, bottom);
        rcCentral = getCentralRect(viewsRect, mClientRect);

        for (MXDSMonitorView monView : monitorViews) {

            monView.layout(left, top, right, bottom);
        }

        // Layout cursor.
        if (cursorView != null) {
            cursorView.setScaleFactor(scale);
            cursorView.layout(rcCentral.left, rcCentral.top, rcCentral.right, rcCentral.bottom);
        }
    }

    public void showBlankScreen() {
        // Fixed gray background shown behind, or instead of, monitor content.
        setBackgroundColor(Color.rgb(88, 95, 97));
    }

    /**
     * Updates for an id without a view, such as a monitor refused by shareMointor, are logged and
     * dropped.
     */
    public void updateMonitor(MxScreenShareProvider.Monitor mon, Rect updateRect, int[] scrnBuf) {
        MXDSMonitorView monView = findMonitorView(mon.id);
        if (monView != null) {
            monView.updateView(updateRect, scrnBuf);
        } else {
            Log.e(logTag, "updateMonitor can't find monView id=" + mon.id);
        }
    }

    /**
     * Null info hides the pointer. New cursor image bytes replace the bitmap, and setCursor
     * re-attaches the image hidden just before. The position is converted from monitor-relative to
     * union-relative coordinates. It is stored unscaled for later relayouts, then scaled by
     * mScaleFactor for the immediate move.
     */
    public void updateMouse(MxScreenShareProvider.MouseInfo mouseInfo) {
        if (mouseInfo == null) {
            if (cursorView != null) {
                cursorView.hide();
            }
            return;
        }
        if (cursorView == null) {
            cursorView = new MXDSCursorView(getContext());
            cursorView.setScaleFactor(mScaleFactor);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            cursorView.setLayoutParams(params);
            addView(cursorView);
        }

        if (mouseInfo.cursor.arrDataBits != null) {
            if (cursorView != null) {
                cursorView.hide();
                // Decodes only the first nDataSize bytes. If they are not a decodable image,
                // BitmapFactory returns null and the cursor image is cleared.
                Bitmap bmpCursor = BitmapFactory.decodeByteArray(mouseInfo.cursor.arrDataBits, 0,
                        mouseInfo.cursor.nDataSize);
                cursorView.setCursor(bmpCursor);
            }
        }

        Point p = mouseInfo.mousePos;
        // offsetToMonitor returns a new Point, so the scaling below leaves mouseInfo.mousePos
        // unchanged.
        p = offsetToMonitor(p, mouseInfo.monitorId);

        cursorView.setCursorPos(p);

        p.x = (int) (p.x * this.mScaleFactor);
        p.y = (int) (p.y * this.mScaleFactor);
        cursorView.move(p.x, p.y);

    }

    /**
     * Adds the monitor's offset within the union. Example: monitor (1920,0,3840,1080) in union
     * (0,0,3840,1080) turns (100,50) into (2020,50). An unknown id yields an empty rectangle at
     * the origin, so the point is only shifted by minus the union's left and top.
     */
    private Point offsetToMonitor(Point p, int monId) {
        Point np = new Point();

        Rect rcMon = getMonitorRectById(monId);
        Rect rcAll = getAllMonitorsRect();
        int left = rcMon.left - rcAll.left;
        int top = rcMon.top - rcAll.top;

        np.x = p.x + left;
        np.y = p.y + top;
        return np;
    }

    /**
     * Linear search returning the first match, or null when no view has the id.
     */
    private MXDSMonitorView findMonitorView(int monitorId) {
        MXDSMonitorView view = null;
        for (int i = 0; i < monitorViews.size(); ++i) {
            if (monitorViews.get(i).getMonitorId() == monitorId) {
                view = monitorViews.get(i);
                break;
            }
        }
        return view;
    }

    /**
     * Releases the view, removes it from monitorViews and from the children; removing it from
     * mLayers is left to the caller.
     */
    private void removeMonitor(MXDSMonitorView monView) {
        monView.release();
        monitorViews.remove(monView);
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) == monView) {
                removeViewAt(i);
                break;
            }

        }
    }

    public DSDefines.Size getAllViewsSize() {
        Rect viewsRect = getAllMonitorsRect();
        return new DSDefines.Size(viewsRect.width(), viewsRect.height());
    }

    /**
     * Cached union of monitor rectangles, returned as is while monitorViews is empty.
     */
    private Rect mAllMonitorsRect = new Rect();
    private Rect mClientRect = new Rect();
    /**
     * Starts at 0, so scaled rectangles and cursor sizes stay zero until setScaleFactor is called.
     */
    private float mScaleFactor = 0;
    private DSDefines.Size mClientSize = new DSDefines.Size();

    /**
     * Copies the first rectangle before union so the monitor's own Rect is not enlarged. Example:
     * (0,0,1920,1080) ∪ (1920,0,3840,1080) = (0,0,3840,1080). Each call with views present also
     * refreshes the cache.
     */
    public Rect getAllMonitorsRect() {
        Rect rect;
        if (monitorViews.size() == 0) {
            rect = mAllMonitorsRect;
        } else {
            rect = new Rect(monitorViews.get(0).getMonitorRect());
            for (int i = 1; i < monitorViews.size(); ++i) {
                rect.union(monitorViews.get(i).getMonitorRect());
            }
            mAllMonitorsRect = rect;
        }
        return rect;
    }

    /**
     * Returns a copy, or an empty rectangle when the id is unknown.
     */
    private Rect getMonitorRectById(int monId) {
        Rect rcMon = new Rect();
        for (int i = 0; i < monitorViews.size(); ++i) {
            if (monitorViews.get(i).getMonitorId() == monId) {
                rcMon = new Rect(monitorViews.get(i).getMonitorRect());
                break;
            }
        }
        return rcMon;
    }

    public float getScale() {
        return mScaleFactor;
    }

    /**
     * The new factor reaches the cursor's size and position at the next move, layout or
     * updateMouse.
     */
    public void setScaleFactor(float factor) {
        Log.e(logTag, "setScaleFactor factor=" + factor);
        mScaleFactor = factor;
        if (cursorView != null) {
            cursorView.setScaleFactor(factor);
        }
    }

    /**
     * Within this view only onPageSize is called, after each shareMointor.
     */
    public interface OnViewEventListener {
        public void onSingleTouch(int monitorId, Point ptTouchDoc);

        public void onDoubleTouch(int monitorId, Point ptTouchDoc);

        public void onTouchMoving(int monitorId, Point ptTouchDoc);

        public void onPageSize(DSDefines.Size viewSize);
    }

    @Override
    public void onDisplayMatrixChanged(Matrix displayMatrix) {
        if (cursorView != null) {
        }
    }

}
