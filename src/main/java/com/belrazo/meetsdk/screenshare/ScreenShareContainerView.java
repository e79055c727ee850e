/*
 * Shows a remotely shared screen inside a page. The screen share provider pushes monitor data
 * through the OnDataEventListener callbacks. The first shared monitor with a non-empty rectangle
 * creates a single MXDSAttendeeView child, and later updates, unshares and mouse moves go to that
 * child. One scale factor, mScale, fits the combined monitor rectangle inside the container. It is
 * set in onMonitorShared when the container has already been measured, or in onMeasure otherwise,
 * and it is pushed to the child before each measure, layout and share. Touches are forwarded to
 * the child, and releaseResource tears the child down so that the next share builds a new one.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.share.Size;

public class ScreenShareContainerView extends PageContainer implements MXDSAttendeeView.OnViewEventListener, MxScreenShareProvider.OnDataEventListener {
    private static final String TAG = ScreenShareContainerView.class.getSimpleName();
    /**
     * Set on the first measure or when the measured size differs from containerRect. It is cleared
     * only by a measure pass that has an attendee view, so a size change seen before the first
     * share still forces the scale to be recomputed once the view exists.
     */
    private boolean sizeChanged;
    private Rect containerRect;
    /**
     * Created lazily by the first onMonitorShared whose monitor rectangle is non-empty, and
     * dropped by releaseResource. The other methods check it for null before using it.
     */
    private MXDSAttendeeView attendeeView;

    public ScreenShareContainerView(Context context) {
        super(context);
        setupView();
    }

    public ScreenShareContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ScreenShareContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    @Override
    protected int getLayoutRes() {
        // No layout resource id is supplied; the only child is the attendee view added in code.
        return 0;
    }

    /**
     * Returns the smaller of the width and height ratios so the content fits on both axes. For
     * example, a 1080x1920 container and a 1920x1080 monitor area give ratios of 0.5625 and 1.78,
     * so the result is 0.5625. Callers first make sure the second rectangle has non-zero sides,
     * because a zero side would divide by zero.
     */
    private float computeScale(Rect rcParent, Rect rcAttendeeView) {
        float scaleWidth = rcParent.width() * 1.0f / rcAttendeeView.width();
        float scaleHeight = rcParent.height() * 1.0f / rcAttendeeView.height();
        return (scaleWidth > scaleHeight) ? scaleHeight : scaleWidth;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The attendee view sees every touch first; the value returned still comes from the
        // superclass.
        if (attendeeView != null) {
            attendeeView.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (attendeeView != null) {
            // Both branches give the attendee view the container's full bounds; only the scale
            // factor pushed here depends on the content.
            attendeeView.setScaleFactor(mScale);
            Rect rcAV = attendeeView.getAllMonitorsRect();
            if (rcAV.width() > 0 && rcAV.width() > 0) {
                int avWidth = (int) ((float) rcAV.width() * mScale);
                int avHeight = (int) ((float) rcAV.height() * mScale);

                int offsetLeft = (right - avWidth) / 2;
                int offsetTop = (bottom - avHeight) / 2;

                attendeeView.layout(0, 0, right - left, bottom - top);
            } else {
                attendeeView.layout(0, 0, right - left, bottom - top);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Rect rcContainer = new Rect(0, 0, width, height);

        if (containerRect == null || containerRect.width() != width || containerRect.height() != height) {
            sizeChanged = true;
        }

        containerRect = rcContainer;

        if (attendeeView != null) {
            Rect rcAV = attendeeView.getAllMonitorsRect();
            if (sizeChanged) {
                if (rcAV.width() > 0 && rcAV.height() > 0) {
                    mScale = computeScale(containerRect, rcAV);
                }
                sizeChanged = false;
            } else if (rcAV.width() > 0 && rcAV.height() > 0) {
                if (mScale <= 0.0f) {
                    mScale = computeScale(containerRect, rcAV);
                }
            }
            attendeeView.setScaleFactor(mScale);
            // On each axis the measured size is the larger of the scaled content and the
            // container. With scale 0.5625, a 1920x1080 monitor area becomes 1080x607, so in a
            // 1080x1920 container the view measures 1080x1920.
            int avWidth = (int) ((float) rcAV.width() * mScale);
            width = (avWidth < containerRect.width()) ? containerRect.width() : avWidth;

            int avHeight = (int) ((float) rcAV.height() * mScale);
            height = (avHeight < containerRect.height()) ? containerRect.height() : avHeight;

            setMeasuredDimension(width, height);

            // The child is measured to exactly this size, so it fills the container.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            attendeeView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public static Size getScreenSize(Context context) {
        Size size = new Size();
        size.width = context.getResources().getDisplayMetrics().widthPixels;
        size.height = context.getResources().getDisplayMetrics().heightPixels;
        return size;
    }

    /**
     * Starts from the full display size. When the context is an Activity, it uses the window's
     * visible display frame instead, unless that frame has zero height, in which case the display
     * size is kept.
     */
    public Size getScreenClientSize(Context context) {
        Size size = getScreenSize(context);

        if (context instanceof Activity) {
            Rect rect = new Rect();

            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            if (rect.height() != 0) {
                size.height = rect.height();
                size.width = rect.width();
            }
        }

        return size;
    }

    public void restoreScreenShareView() {
        // Acts only when a session exists. The cast requires the session's screen share provider
        // to be an MxScreenShareProvider.
        if (MeetClient.getClient().getSessionProvider() != null) {
            MxScreenShareProvider ssProvider = (MxScreenShareProvider) MeetClient.getClient().getSessionProvider().getScreenShareProvider();
            ssProvider.refreshSharingInfo();
        }
    }

    public void releaseResource() {
        // Children are removed first, and then the listener is detached so the old view stops
        // calling back here. Clearing the field lets the next onMonitorShared build a new view.
        super.removeAllViews();

        if (attendeeView != null) {
            attendeeView.setEventListener(null);
            attendeeView.releaseChildViews();
        }
        attendeeView = null;
    }

    @Override
    public void onMonitorShared(MxScreenShareProvider.Monitor monitor, int[] arrDataBuf) {
        if (attendeeView == null) {
            // While no view exists, a monitor with an empty rectangle is ignored, because
            // computeScale would divide by zero on it.
            if (monitor.rcMonitor.width() == 0 || monitor.rcMonitor.height() == 0) {
                return;
            }

            attendeeView = new MXDSAttendeeView(getContext());
            attendeeView.setEventListener(this);
            this.addView(attendeeView);
            // If this container has already been measured, the child gets that fixed pixel size
            // and a scale fitted to the first monitor's rectangle. Otherwise the child matches its
            // parent and the scale is left to onMeasure.
            if (this.getMeasuredWidth() != 0 && this.getMeasuredHeight() != 0) {
                Rect rcAlls = monitor.rcMonitor;

                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
                Rect rcContainer = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
                mScale = computeScale(rcContainer, rcAlls);
                attendeeView.setScaleFactor(mScale);
                attendeeView.setLayoutParams(lps);
            } else {
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                attendeeView.setLayoutParams(lps);
            }
        }

        if (attendeeView != null) {
            // The current scale is pushed again before every share, since onMeasure also assigns
            // mScale.
            attendeeView.setScaleFactor(mScale);
            attendeeView.shareMointor(monitor, arrDataBuf);
        }
    }

    @Override
    public void onMonitorUpdated(MxScreenShareProvider.Monitor monitor, Rect rcUpdated, int[] arrDataBuf) {
        if (attendeeView != null) {
            attendeeView.updateMonitor(monitor, rcUpdated, arrDataBuf);
        }
    }

    @Override
    public void onMonitorUnShared(MxScreenShareProvider.Monitor monitor) {
        if (attendeeView != null) {
            // Replaces the view's layout params, which may be MATCH_PARENT, with its current pixel
            // size before the monitor is removed.
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(attendeeView.getWidth(), attendeeView.getHeight());
            attendeeView.setLayoutParams(lps);

            attendeeView.unsharedMonitor(monitor);
        }
    }

    @Override
    public void onMouseUpdate(MxScreenShareProvider.MouseInfo mouseInfo) {
        // A null mouse update is logged and dropped.
        if (mouseInfo == null) {
            Log.e(TAG, "onMouseUpdate, invalud mouseInfo");
        } else if (attendeeView != null) {
            attendeeView.updateMouse(mouseInfo);
        }
    }

    /**
     * The page size callback and the single, double and moving touch callbacks from the attendee
     * view take no action here.
     */
    @Override
    public void onPageSize(DSDefines.Size pageSize) {
    }

    @Override
    public void onSingleTouch(int monitorId, Point touchPoint) {
    }

    @Override
    public void onDoubleTouch(int monitorId, Point touchPoint) {
    }

    @Override
    public void onTouchMoving(int monitorId, Point touchPoint) {
    }

    private void setupView() {
        // Called from every constructor, so the container is transparent however it is built.
        super.setBackgroundColor(Color.TRANSPARENT);
    }
}
