/*
 * Renders one shared monitor as a background layer of the attendee page. initView stores the
 * monitor and its pixel buffer, and loadBitmap fetches the shared bitmap from the screen-share
 * provider, wraps it in a Canvas and copies the pixels in. updateView recopies the pixels and
 * invalidates, or retries loadBitmap while no canvas exists yet. Drawing is skipped while the
 * bitmap is missing or recycled. halfScale selects a half-size copy path but starts false and is
 * never set true in this class.
 */
package com.belrazo.meetsdk.screenshare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.meetsdk.MeetClient;
import com.belrazo.meetsdk.share.Size;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MXDSMonitorView extends BackgroundLayer {

    private static Logger LOGGER = LoggerFactory.getLogger(MXDSMonitorView.class);

    /**
     * One color int per pixel in row-major order, as Canvas.drawBitmap expects; the array is kept
     * from initView.
     */
    private int[] screenPixels;
    private int[] halfPixels;
    private Bitmap monitorBitmap;
    private Canvas canvas;
    private MxScreenShareProvider.Monitor monitor;
    /**
     * Monitor size set by initView; loadBitmap does nothing while either side is not positive.
     */
    private Size size = new Size(0, 0);

    private boolean halfScale = false;

    public MXDSMonitorView(Context context) {
        super(context);
    }

    public MXDSMonitorView(MxScreenShareProvider.Monitor mon, Context context) {
        super(context);
        this.monitor = mon;
    }

    /**
     * -1 when no monitor is held, for example after release.
     */
    public int getMonitorId() {
        return (this.monitor != null) ? this.monitor.id : -1;
    }

    /**
     * Returns the monitor's own Rect instance, so callers that modify it must copy it first.
     */
    public Rect getMonitorRect() {
        return (this.monitor != null) ? this.monitor.rcMonitor : new Rect(0, 0, 0, 0);
    }

    @SuppressLint("NewApi")
    public Matrix getImageMatrix() {
        return getMatrix();
    }

    /**
     * Only drops references; the provider's bitmap is not recycled here.
     */
    public void release() {
        LOGGER.debug("release");
        screenPixels = null;
        logRelease();
        monitorBitmap = null;
        monitor = null;
        canvas = null;
        halfPixels = null;

    }

    private void logRelease() {
        LOGGER.debug("release");
    }

    public void initView(MxScreenShareProvider.Monitor mon, int[] pScrnBuf) {
        LOGGER.debug("initView");
        this.monitor = mon;
        this.size = new Size(mon.rcMonitor.width(), mon.rcMonitor.height());
        this.screenPixels = pScrnBuf;
        loadBitmap();
    }

    /**
     * When there is no session provider, monitorBitmap keeps any earlier value. A missing or
     * recycled bitmap leaves the view without content until a later updateView retries.
     * Canvas(bitmap) needs a mutable bitmap, so the provider must supply one.
     */
    private void loadBitmap() {
        if (monitor == null || size.width <= 0 || size.height <= 0) {
            return;
        }

        if (MeetClient.getClient().getSessionProvider() != null) {
            MxScreenShareProvider ssProvider = (MxScreenShareProvider) MeetClient.getClient().getSessionProvider()
                    .getScreenShareProvider();
            monitorBitmap = ssProvider.getMonitorBitmap();
        }
        if (monitorBitmap == null || monitorBitmap.isRecycled()) {
            LOGGER.debug("initBitmap ScreenShare Monitor Bitmap is NULL");
            monitorBitmap = null;
            return;
        }
        if (canvas != null) {
            canvas = null;
            // The old canvas is dropped and a collection requested before a new canvas is created.
            System.gc();
        }
        canvas = new Canvas(monitorBitmap);
        // Passing the full monitor rectangle copies the whole buffer.
        drawUpdate(canvas, monitor.rcMonitor);

        setImageBitmapResetBase(monitorBitmap, true, 0);

        setBackgroundColor(0xff333333);
    }

    /**
     * Neither rcUpdated nor pScrnBuf drives the copy: the whole monitor is redrawn from the array
     * stored by initView. New frames must therefore be written into that same array to appear.
     */
    public void updateView(Rect rcUpdated, int[] pScrnBuf) {
        LOGGER.debug("updateView rcUpdated=" + rcUpdated.toString());
        if (canvas != null) {
            drawUpdate(canvas, monitor.rcMonitor);
            invalidate();
        } else {
            loadBitmap();
        }
        return;
    }

    public void destroyView() {
        LOGGER.error("destroyView");
        release();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (monitorBitmap == null || monitorBitmap.isRecycled()) {
            return;
        }
        super.onDraw(canvas);
    }

    private void drawUpdate(Canvas canvas, Rect rcUpdated) {
        if (halfScale) {
            drawHalf(canvas, rcUpdated);
        } else {
            drawFull(canvas, rcUpdated);
        }
    }

    /**
     * Example: monitor (1920,0,3840,1080) gives local rect (0,0,1920,1080), offset 0 and stride
     * 1920, so all 1920x1080 ints land at (0,0). The offset uses width as the row length, which
     * equals the stride because the rect always has the monitor's width.
     */
    private void drawFull(Canvas canvas, Rect rcUpdated) {
        if (!monitorBitmap.isRecycled()) {
            canvas.save();
            int stride = monitor.rcMonitor.width();
            Rect rcCentral = toCentralRect(rcUpdated);

            int width = rcCentral.width();
            int height = rcCentral.height();
            int left = rcCentral.left;
            int top = rcCentral.top;
            int offset = top * width + left;
            canvas.drawBitmap(screenPixels, offset, stride, left, top, width, height, false, null);
            canvas.restore();
        }
    }

    /**
     * Draws only when halfPixels exists, using half the width, height and stride of the full path.
     */
    private void drawHalf(Canvas canvas, Rect rcUpdated) {
        if (halfPixels != null) {
            canvas.save();
            downsampleHalf(rcUpdated);
            int stride = monitor.rcMonitor.width() / 2;
            Rect rcCentral = toCentralRect(rcUpdated);

            int width = rcCentral.width() / 2;
            int height = rcCentral.height() / 2;
            int left = rcCentral.left;
            int top = rcCentral.top;
            int offset = (top * width) / 2 + left;
            canvas.drawBitmap(halfPixels, offset, stride, left, top, width, height, false, null);
            canvas.restore();
        }
    }

    /**
     * Visits every second row and column and keeps the right-hand pixel of each pair, packed
     * sequentially. Example: in a 4x2 source, row 0 contributes pixels 1 and 3. The guard ends a
     * row once a quarter of the source length is filled.
     */
    private void downsampleHalf(Rect rcUpdated) {
        long pixel;
        long nextPixel;
        Rect rcCentral = toCentralRect(rcUpdated);
        int width = rcCentral.width();
        int height = rcCentral.height();
        int indexOfHalf = 0;
        for (int i = 0; i < height; i += 2) {
            for (int j = 0; j < width; j += 2) {
                pixel = screenPixels[i * width + j];
                nextPixel = (long) screenPixels[i * width + j + 1];

                if (indexOfHalf >= screenPixels.length / 4) {
                    LOGGER.debug("i=" + i + "j=" + j + " indexOfHalf=" + indexOfHalf);
                    break;
                }
                halfPixels[indexOfHalf++] = (int) nextPixel;
            }
        }
    }

    /**
     * Shifts the rectangle into monitor-local coordinates but forces its size to the full monitor
     * size. Example: (2000,100,2100,200) on monitor (1920,0,3840,1080) becomes (80,100,2000,1180).
     */
    private Rect toCentralRect(Rect rcUpdated) {
        Rect rcMonitor = monitor.rcMonitor;
        Rect rcCentral = new Rect(rcUpdated);
        rcCentral.left -= rcMonitor.left;
        rcCentral.top -= rcMonitor.top;

        rcCentral.right = rcCentral.left + rcMonitor.width();

        rcCentral.bottom = rcCentral.top + rcMonitor.height();
        return rcCentral;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        LOGGER.error("onSizeChanged w=" + w + " h=" + h + " oldW=" + oldw + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LOGGER.error("onLayout left=" + left + " right=" + right + " top=" + top + " bottom=" + bottom);
        super.onLayout(changed, left, top, right, bottom);
    }

}
