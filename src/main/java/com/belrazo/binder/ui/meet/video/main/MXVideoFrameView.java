/*
 * Wraps an MXVideoSurfaceContainerView in a colored frame. An inner FrameLayout fills the view,
 * and its background shows as a 2-pixel border around the container. Callers change only the
 * border color, either directly through setSurfaceFrameColor or through selection: blue when
 * selected, gray otherwise. onLayout sets the children's bounds by hand instead of relying on the
 * margins in their layout params.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.video.main.MXVideoSurfaceContainerView.OnSurfaceContainerViewListener;

public class MXVideoFrameView extends FrameLayout {

    private MXVideoSurfaceContainerView surfaceContainer;
    private FrameLayout surfaceFrame;
    /**
     * Passed to the container in initSubViews. Only the two-argument constructor sets it, so the
     * attribute-based constructors leave the container without a listener.
     */
    OnSurfaceContainerViewListener surfaceListener;

    public MXVideoFrameView(Context context, OnSurfaceContainerViewListener listener) {
        super(context);
        // Must be assigned before initSubViews, which hands it to the new container.
        surfaceListener=listener;
        initSubViews();
    }

    public MXVideoFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSubViews();
    }

    public MXVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSubViews();
    }

    protected void initSubViews() {
        setBackgroundResource(android.R.color.background_dark);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        surfaceFrame = new FrameLayout(getContext());
        this.addView(surfaceFrame);

        surfaceFrame.setLayoutParams(lps);

        surfaceContainer = new MXVideoSurfaceContainerView(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(surfaceListener);
        FrameLayout.LayoutParams lpsSurfaceView = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lpsSurfaceView.setMargins(2, 2, 2, 2);
        lpsSurfaceView.gravity = Gravity.CENTER;
        surfaceFrame.addView(surfaceContainer);
        surfaceFrame.setBackgroundColor(Color.GRAY);

        surfaceContainer.setLayoutParams(lpsSurfaceView);
    }

    public void setSurfaceFrameColor(int color){
        this.surfaceFrame.setBackgroundColor(color);
    }
    @Override
    public void setSelected(boolean bSelected) {

        // Selection and setSurfaceFrameColor write the same background, so whichever runs last
        // decides the border color.
        if (surfaceFrame != null) {
            if (bSelected) {
                surfaceFrame.setBackgroundColor(Color.rgb(20, 130, 213));
            } else {
                surfaceFrame.setBackgroundColor(Color.GRAY);
            }
        }
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        return surfaceContainer;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        int myWidth = right - left;
        int myHeight = bottom - top;

        surfaceFrame.layout(0, 0, myWidth, myHeight);
        // Insets the container by 2 pixels on each side. A 200x100 frame, for example, puts the
        // container at (2,2)-(198,98), which is 196x96.
        surfaceContainer.layout(2, 2, myWidth - 2, myHeight - 2);
    }

}
