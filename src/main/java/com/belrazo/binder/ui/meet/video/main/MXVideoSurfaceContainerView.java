/*
 * Holds the video renderer for one tile and shows a default avatar image when no renderer is
 * attached. addRenderView and removeRenderView swap the single RenderViewGroup child, clear or
 * restore the avatar and notify the listener; MXVideoActiveView uses that listener to recolor its
 * frame. A progress spinner is shown through showProgressingBar(true) and hidden by
 * showProgressingBar(false) or onVideoRenderStarted. onLayout gives the renderer, or else the
 * avatar, the full area, and sizes the spinner as a centered square tied to the height.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.meetsdk.RenderViewGroup;

public class MXVideoSurfaceContainerView extends FrameLayout {

    private static final String TAG = MXVideoSurfaceContainerView.class
            .getSimpleName();

    private ImageView avatarView;
    private ProgressBar loadingBar;
    /**
     * At most one renderer is attached at a time; null means the avatar is the visible content.
     */
    private RenderViewGroup renderView;

    private boolean horizontalFlip;
    private OnSurfaceContainerViewListener listener;
    
    public interface OnSurfaceContainerViewListener {
        void onRenderViewAttached(ViewGroup renderView);

        void onRenderViewDeattched();
    }

    public void setOnSurfaceContainerViewListener(
            OnSurfaceContainerViewListener listener) {
        this.listener = listener;
    }

    public MXVideoSurfaceContainerView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.avatarView = new ImageView(getContext());
        LayoutParams lps = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        this.addView(avatarView);
        this.avatarView.setLayoutParams(lps);
        this.avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.avatarView.setImageResource(R.drawable.video_default_avatar);

        this.loadingBar = new ProgressBar(getContext());
        this.loadingBar.setMinimumHeight(30);
        this.addView(this.loadingBar);

        LayoutParams lpsLoading = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpsLoading.gravity = Gravity.CENTER;
        this.loadingBar.setLayoutParams(lpsLoading);
        this.loadingBar.setIndeterminate(false);

        this.loadingBar
                .setVisibility(View.GONE);
    }

    public void setZOrderOnTop(boolean bTop) {
        // The logged count is this container's children, not the renderer's.
        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        // Only direct SurfaceView children of the renderer are changed, and both z-order flags get
        // the same value.
        if (renderView != null && renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); i++) {
                View child = renderView.getChildAt(i);
                if (child instanceof SurfaceView) {
                    ((SurfaceView) child).setZOrderOnTop(bTop);
                    ((SurfaceView) child).setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (this.loadingBar != null) {
            if (bShow) {
                // Removing and re-adding moves the spinner to the end of the child order, so it
                // draws above a renderer that was added after it.
                this.removeView(this.loadingBar);
                this.addView(this.loadingBar);
                this.loadingBar
                        .setVisibility(View.VISIBLE);
            } else {
                this.loadingBar
                        .setVisibility(View.GONE);
            }
        }
    }

    public void addRenderView(RenderViewGroup renderView) {
        // A replaced renderer is removed without calling onRenderViewDeattched; the listener only
        // hears about the new attach.
        if (this.renderView != null) {
            this.removeView(this.renderView);
        }
        this.addView(renderView);
        this.renderView = renderView;

        LayoutParams lpsRenderView = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.renderView.setLayoutParams(lpsRenderView);

        // Clears the avatar image so nothing shows from behind the renderer.
        avatarView.setImageBitmap(null);

        if (listener != null) {
            listener.onRenderViewAttached(renderView);
        }

        Log.d(TAG, "addRenderView childCnt=" + renderView.getChildCount());
    }

    public void removeRenderView() {
        // Nothing happens when no renderer is attached, so the listener is not notified twice.
        if (this.renderView != null) {
            Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());
            this.removeView(renderView);
            this.renderView = null;
            this.avatarView.setImageResource(R.drawable.video_default_avatar);

            if (listener != null) {
                listener.onRenderViewDeattched();
            }
        }
    }

    public RenderViewGroup getRenderView(){
        return this.renderView;
    }

    /**
     * Sizes the renderer to the current bounds right away, without waiting for a layout pass.
     */
    public void reLayoutRenderView() {
        if (renderView != null) {
            renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    public void onVideoRenderStarted() {
        showProgressingBar(false);
    }
    
    public void setHorizontalFlip(boolean bFlip) {
        this.horizontalFlip = bFlip;
        if (this.horizontalFlip) {
            Log.d(TAG, "enable horizontal flip");
        }
    }


    /**
     * The spinner's side is a quarter of the height, capped at 120. A 400x200 container gives a
     * side of 50 at l=175, t=75, while a height of 720 gives 180, which is capped to 120.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;
        Log.d(TAG, "onLayout myWidth=" + myWidth);
        if (renderView != null) {
            renderView.layout(0, 0, myWidth, myHeight);
        } else {
            // The avatar is laid out only when no renderer is present; otherwise it keeps its
            // previous bounds.
            avatarView.layout(0, 0, myWidth, myHeight);
        }
        int loadingBarWidth = myHeight / 4;
        if (loadingBarWidth > 120) {
            loadingBarWidth = 120;
        }
        int l = (myWidth - loadingBarWidth) / 2;
        int t = (myHeight - loadingBarWidth) / 2;
        loadingBar.layout(l, t, l + loadingBarWidth, t + loadingBarWidth);
    }

}
