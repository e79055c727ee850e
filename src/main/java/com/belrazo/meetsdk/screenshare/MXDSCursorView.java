/*
 * Draws the remote mouse pointer as an ImageView inside a FrameLayout overlay. The image child is
 * added by the first setCursor or move and removed by hide; attached tracks which state holds, so
 * the child is never added twice. setCursor swaps the bitmap, and move places the image at a pixel
 * offset, sized as the bitmap times scaleFactor. onLayout re-applies the stored unscaled position
 * at the current scale, so the pointer survives relayouts.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MXDSCursorView extends FrameLayout {

    private Bitmap cursorBitmap;

    private ImageView cursorImage;
    private boolean attached = false;
    private Point position = new Point();
    private float scaleFactor = 1.0f;

    /**
     * One params object, shared by setCursor and move, that is mutated in place and reused as the
     * image's params.
     */
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

    public MXDSCursorView(Context context) {
        super(context);
        init(context);
    }

    protected void init(Context context) {
        cursorImage = new ImageView(context);
        layoutParams.leftMargin = 10;
        layoutParams.topMargin = 10;
        cursorImage.setLayoutParams(layoutParams);
        attached = false;
    }

    /**
     * Recycles the previous bitmap, so nothing else may keep drawing it. A null bitmap is accepted
     * and clears the image.
     */
    public void setCursor(Bitmap bmp) {
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap.recycle();
        }
        cursorBitmap = null;
        cursorBitmap = bmp;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (!attached) {
            cursorImage.setLayoutParams(layoutParams);
            addView(cursorImage);
            attached = true;
        }
        cursorImage.setImageBitmap(cursorBitmap);
        cursorImage.setLayoutParams(layoutParams);
    }

    /**
     * Example: a 32x32 cursor bitmap at scale 0.5 becomes 16x16 at (x,y).
     */
    public void move(int x, int y) {
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        if (cursorBitmap != null) {
            layoutParams.width = (int) (cursorBitmap.getWidth() * scaleFactor);
            layoutParams.height = (int) (cursorBitmap.getHeight() * scaleFactor);
        }
        if (!attached) {
            cursorImage.setLayoutParams(layoutParams);
            addView(cursorImage);
            attached = true;
        }

        // Lays the image out directly so the pointer moves now rather than at the next layout
        // pass.
        cursorImage.layout(x, y, x + layoutParams.width, y + layoutParams.height);
    }

    public void setScaleFactor(float scale) {
        scaleFactor = scale;
    }

    public void setCursorPos(Point p) {
        position.set(p.x, p.y);
    }

    public void hide() {
        if (attached) {
            removeView(cursorImage);
            attached = false;
        }
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: stored position (2020,50) at scale 0.5 moves the pointer to (1010,25).
        int targetX = (int) (position.x * scaleFactor);
        int targetY = (int) (position.y * scaleFactor);
        move(targetX, targetY);

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
