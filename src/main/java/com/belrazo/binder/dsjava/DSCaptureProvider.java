package com.belrazo.binder.dsjava;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide screen capture. A 1-second UI timer draws the visible windows into a bitmap, and a
 * background loop every 100 ms hands each new bitmap to the sink.
 */
public class DSCaptureProvider implements UITimer.OnTimerListener {

    /**
     * Sink interface of Screen Capture Provider
     */
    public interface DSCaptureProviderSink {
        void onDSKeSharingInfo(DSDefines.DSKE_DU_SHARINGINFO sharingInfo);

        void onDSKeScreenData(DSDefines.DSKE_DU_SCREENDATA screenData);

        void onDSCaptureStopped();
    }

    static final String TAG = DSCaptureProvider.class.getSimpleName();

    private final static long CAPTURE_SLEEP_TIME = 100; // millisecond

    private static DSCaptureProvider instance = null;

    private Thread captureThread;

    private Bitmap capturedBitmap;

    private View sharedView;

    private DSCaptureProviderSink sink;

    private Rect lastRect;

    private boolean capturing = false;

    private boolean paused = false;

    private UITimer refreshTimer;

    private List<View> viewList = null;

    private List<String> ignoredViewClasses;

    /**
     * Factory method to create a DSCaptureProvider
     * 
     * @return a DSCaptureProvider instance
     */
    public static DSCaptureProvider createInst(DSCaptureProviderSink sink) {
        // Later calls return the existing instance and ignore their sink argument; use setSink()
        // to change it.
        if (instance == null) {
            instance = new DSCaptureProvider(sink);
        }
        return instance;
    }

    /**
     * Destroy the singleton instance of DSCaptureProvider
     */
    public static void destroyInst() {
        if (instance != null) {
            // Stops the thread before dropping the sink, so no callback reaches a sink that is
            // released.
            if (instance.capturing) {
                instance.stopCapture();
            }
            instance.sink = null;
            instance = null;
        }
    }

    private DSCaptureProvider(DSCaptureProviderSink sink) {
        this.sink = sink;
        lastRect = new Rect();
    }

    /**
     * Set sink object to get callback
     */
    public void setSink(DSCaptureProviderSink sink) {
        this.sink = sink;
    }

    public boolean startCapture(View sharedView) {
        Log.d(TAG, "startCapture sharedView=" + sharedView);
        this.capturing = true;
        this.sharedView = sharedView;

        // A new thread is made only after stopCapture() cleared the old one. Thread.start() may
        // run only once per thread, hence the isAlive() check.
        if (captureThread == null) {
            createCaptureThread();
        }

        if (!captureThread.isAlive()) {
            captureThread.start();
        }

        if (refreshTimer == null) {
            refreshTimer = new UITimer();
        }

        // Capture runs on the timer's thread because views are drawn there. The background thread
        // only delivers results.
        refreshTimer.startTimer(this, 1000);

        return true;
    }

    private void createCaptureThread() {

        Log.d(TAG, "createCaptureThread");

        // The sink is captured at thread creation, so onDSCaptureStopped goes to that sink even if
        // setSink() changes it later.
        final DSCaptureProviderSink fSink = sink;
        captureThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (capturing) {
                    captureFrame();
                    // The lock is new on every pass and shared with nothing, so it does not
                    // exclude other threads. The pause comes from the sleep.
                    Lock lock = new ReentrantLock();
                    lock.lock();// lock
                    try {
                        // An interrupt from stopCapture() ends the sleep early. The loop then sees
                        // capturing == false and exits.
                        Thread.sleep(CAPTURE_SLEEP_TIME);
                    } catch (InterruptedException e) {
                    }
                    lock.unlock();// release lock
                }// end of while loop
                capturing = false;
                if (null != fSink) {
                    fSink.onDSCaptureStopped();
                }
            }
        });
        Log.w(TAG, "createCaptureThread end");
    }

    /**
     * Set the pause to pause capture.
     */
    public void setPauseFlag(boolean pauseCapture) {
        this.paused = pauseCapture;
    }

    /**
     * Whether or not the captured is paused.
     */
    public boolean isCapturePaused() {
        return paused;
    }

    /**
     * Stop the thread
     */
    public boolean stopCapture() {
        boolean result = false;

        Log.w(TAG, "stopCapture");

        if (refreshTimer != null) {
            refreshTimer.stopTimer();
        }
        refreshTimer = null;

        disableDrawingCache();

        Log.w(TAG, "stopCapture clear mStartCapture");

        capturing = false;
        sharedView = null;

        if (captureThread != null) {
            Log.w(TAG, "stopCapture interrupt");
            captureThread.interrupt();
            // Returns false when the thread still runs and is not flagged as interrupted. The
            // thread reference is then kept.
            if (captureThread.isInterrupted() || !captureThread.isAlive()) {
                captureThread = null;
            } else {
                Log.w(TAG, "stopCapture thread isAlive");
                return result;
            }
        }
        result = true;
        Log.w(TAG, "stopCapture thread stopped");
        return result;
    }

    private void captureFrame() {
        if (null == sharedView) {
            return;
        }

        // capturedBitmap is the hand-off between the timer and this thread. The timer fills it
        // only when null, and this thread clears it after delivery.
        if (null != capturedBitmap && !paused) {
            Bitmap bitmap = capturedBitmap;

            final Rect currentRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // Sharing info is sent before the first frame and again whenever the bitmap size
            // changes, so the receiver can resize first.
            if (!lastRect.equals(currentRect)) {
                // size changed, notify sharing info
                if (null != sink && capturing) {
                    sink.onDSKeSharingInfo(buildSharingInfo(bitmap.getWidth(), bitmap.getHeight()));
                }
                lastRect = currentRect;
            }

            final DSDefines.DSKE_DU_SCREENDATA screenData = new DSDefines.DSKE_DU_SCREENDATA();
            screenData.sId = 1;

            screenData.rcDest.left = 0;
            screenData.rcDest.top = 0;
            screenData.rcDest.right = bitmap.getWidth();
            screenData.rcDest.bottom = bitmap.getHeight();

            // These values look swapped: dataSize holds the bit depth and dataType the byte count,
            // e.g. 1080 x 1920 x 4 = 8,294,400.
            screenData.nDataSize = 32;
            screenData.nDataType = bitmap.getWidth() * bitmap.getHeight() * 4;

            screenData.rcSource = new Rect(screenData.rcDest);

            screenData.bitmap = bitmap;

            if (null != sink && capturing) {
                sink.onDSKeScreenData(screenData);
            }
            capturedBitmap = null;
        }

    }

    private DSDefines.DSKE_DU_SHARINGINFO buildSharingInfo(int viewWidth, int viewHeight) {
        DSDefines.DSKE_DU_SHARINGINFO sharingInfo = new DSDefines.DSKE_DU_SHARINGINFO();
        sharingInfo.captureMode = 2;
        // The capture is described as one 32-bit monitor at the origin, covering the whole bitmap
        // and using 128x128 blocks.
        sharingInfo.szBlockSize = new DSDefines.Size(128L, 128L);
        sharingInfo.isDesktopSharing = true;

        sharingInfo.rcAllSharedMonitors = new Rect(0, 0, viewWidth, viewHeight);

        sharingInfo.Monitors.monitorsCount = 1;
        sharingInfo.Monitors.monitors[0] = new DSDefines.MX_MONITOR();
        sharingInfo.Monitors.monitors[0].MonitorId = 1;

        sharingInfo.Monitors.monitors[0].DeviceId = 1;
        sharingInfo.Monitors.monitors[0].MonitorName = "Android";
        sharingInfo.Monitors.monitors[0].DeviceName = "Android";

        sharingInfo.Monitors.monitors[0].bitsPixel = 32;
        sharingInfo.Monitors.monitors[0].backgroundColor = 0;

        sharingInfo.Monitors.monitors[0].rcMonitor = new Rect(sharingInfo.rcAllSharedMonitors);

        return sharingInfo;
    }

    @Override
    public void onTimer() {
        if (null == sharedView) {
            return;
        }
        if (!isCapturePaused()) {
            // Turning the cache off and on again forces the view to redraw into a new drawing
            // cache on this capture.
            disableDrawingCache();
            // The timer skips a capture while the previous bitmap has not been delivered.
            if (capturedBitmap == null) {
                enableDrawingCache();
                long timeBegin = System.currentTimeMillis();
                capturedBitmap = captureScreen();
                long time = System.currentTimeMillis() - timeBegin;
                Log.w(TAG, "Screen Capture took time=" + time);
                if (capturedBitmap == null)
                    disableDrawingCache();
            }
        }

    }

    public void setIgnoredViews(List<String> views) {
        this.ignoredViewClasses = views;
    }

    private Bitmap captureScreen() {
        Bitmap bitmap = null;
        if (sharedView != null) {
            // Before ICE_CREAM_SANDWICH only the shared view's own cache is used. From then on all
            // windows of the process are composited.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                bitmap = sharedView.getDrawingCache();
            } else {
                WindowManager wm = (WindowManager) sharedView.getContext().getSystemService(
                        Context.WINDOW_SERVICE);
                final Display display = wm.getDefaultDisplay();

                Point size = new Point();
                display.getSize(size);

                viewList = null;
                try {
                    // Window list is read by reflection from the framework's window manager: from
                    // API 17 through the global manager's mViews field, which is a List from API
                    // 19 and an array before.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Field mGlobalField;
                        Field mViewsField;

                        Class<? extends WindowManager> clz = wm.getClass();

                        // This WindowManager class wraps the platform one in mDelegate, so the
                        // fields are read from the delegate.
                        if(clz.getName().equals("amazon.view.AmazonWindowManagerImpl")) {
                            Field mDelegateField = clz.getDeclaredField("mDelegate");
                            mDelegateField.setAccessible(true);
                            wm = (WindowManager) mDelegateField.get(wm);
                            clz = wm.getClass();
                        }

                        mGlobalField = clz.getDeclaredField("mGlobal");
                        mGlobalField.setAccessible(true);
                        Object mGlobal = mGlobalField.get(wm);

                        mViewsField = mGlobal.getClass().getDeclaredField("mViews");
                        mViewsField.setAccessible(true);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            viewList = (List<View>) mViewsField.get(mGlobal);
                        } else {
                            View[] vs = (View[]) mViewsField.get(mGlobal);
                            viewList = Arrays.asList(vs);
                        }

                    } else {
                        Field mViewsField = wm.getClass().getDeclaredField("mViews");
                        mViewsField.setAccessible(true);
                        View[] vs = (View[]) mViewsField.get(wm);
                        viewList = Arrays.asList(vs);
                    }
                } catch (NoSuchFieldException e) {
                    Log.w(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.w(TAG, e.getMessage());
                }

                // When reflection fails, viewList stays null and only the shared view's cache is
                // used.
                if (null != viewList) {
                    Canvas canvas = null;
                    int[] cLocOnScreen = new int[2];

                    List<Integer> idxList = new ArrayList<Integer>(viewList.size());
                    for (int i = 0; i < viewList.size(); i++) {
                        idxList.add(i);
                    }

                    // Sorts indexes rather than views, so the window list itself is left
                    // unchanged. Only pairs of DecorViews are ordered; any other pair compares
                    // equal.
                    Collections.sort(idxList, new Comparator<Integer>() {

                        @Override
                        public int compare(Integer lhs, Integer rhs) {
                            return compareViews(lhs, rhs);
                        }

                        public int compareViews(Integer lhs, Integer rhs) {
                            View v1 = viewList.get(lhs);
                            View v2 = viewList.get(rhs);
                            if (v1.getClass().getName().contains("DecorView")
                                    && v2.getClass().getName().contains("DecorView")) {
                                try {
                                    Field field = v1.getClass().getDeclaredField("mDefaultOpacity");
                                    field.setAccessible(true);
                                    int o1 = (Integer) field.get(v1);
                                    int o2 = (Integer) field.get(v2);
                                    if (o1 == o2) {
                                        if (v1.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity")) {
                                            return -1;
                                        } else if (v2.getContext().getClass().getName().equals("com.belrazo.binder.tabs.MainActivity")) {
                                            return 1;
                                        } else {
                                            return 0;
                                        }
                                    } else {
                                        // Higher mDefaultOpacity sorts first. On equal opacity,
                                        // the window of the named main activity sorts first.
                                        if (o1 < o2) {
                                            return 1;
                                        } else if (o1 > o2) {
                                            return -1;
                                        }
                                    }
                                } catch (NoSuchFieldException e) {
                                    Log.w(TAG, e.getMessage());
                                } catch (IllegalArgumentException e) {
                                    Log.w(TAG, e.getMessage());
                                } catch (IllegalAccessException e) {
                                    Log.w(TAG, e.getMessage());
                                }
                            }
                            return 0;
                        }
                    });

                    for (int idx : idxList) {
                        View dialogView = viewList.get(idx);
                        // Windows whose simple class name is listed in setIgnoredViews() are
                        // skipped.
                        if ((ignoredViewClasses != null && ignoredViewClasses.contains(dialogView.getClass().getSimpleName()))
                                || null == dialogView) {
                            continue;
                        }

                        // The first drawn window sets the canvas origin. Later windows are offset
                        // from its screen location, so the bitmap is relative to that window, not
                        // to the display.
                        if (null == canvas) {
                            // The bitmap is sized to the display, e.g. 1080 x 1920 ARGB_8888 is
                            // about 8 MB.
                            bitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
                            canvas = new Canvas(bitmap);
                            Bitmap flipBitmap;

                            if (dialogView.isDrawingCacheEnabled()) {
                                dialogView.setDrawingCacheEnabled(false);
                            }
                            dialogView.setDrawingCacheEnabled(true);
                            flipBitmap = dialogView.getDrawingCache();
                            dialogView.getLocationOnScreen(cLocOnScreen);
                            canvas.drawBitmap(flipBitmap, cLocOnScreen[0], cLocOnScreen[1], new Paint());

                            continue;
                        }

                        int[] pLocOnScreen = new int[2];
                        dialogView.getLocationOnScreen(pLocOnScreen);
                        if (dialogView.isDrawingCacheEnabled()) {
                            dialogView.setDrawingCacheEnabled(false);
                        }
                        dialogView.setDrawingCacheEnabled(true);
                        Bitmap vbitmap = dialogView.getDrawingCache();
                        if (vbitmap != null) {
                            canvas.drawBitmap(vbitmap, pLocOnScreen[0] - cLocOnScreen[0], pLocOnScreen[1] - cLocOnScreen[1], new Paint());
                        }
                    }

                } else {
                    bitmap = sharedView.getDrawingCache();
                }
            }
        }
        return bitmap;
    }

    /**
     * The shared view changed
     */
    public void onViewChanged(View sharedView) {
        // The old view's cache is turned off before the switch; disableDrawingCache() acts only on
        // the current view.
        if (sharedView != this.sharedView) {
            disableDrawingCache();
            this.sharedView = sharedView;
        }
    }

    private void enableDrawingCache() {
        if (null != sharedView && !sharedView.isDrawingCacheEnabled()) {
            sharedView.setDrawingCacheEnabled(true);
        }
    }

    private void disableDrawingCache() {
        if (null != sharedView && sharedView.isDrawingCacheEnabled()) {
            sharedView.setDrawingCacheEnabled(false);
        }
    }

}
