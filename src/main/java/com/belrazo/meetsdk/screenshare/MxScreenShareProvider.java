/*
 * Declares the screen-share contract: a lifecycle (init, cleanup), creation of the share view, and
 * two listener interfaces, one for the end of a share and one for monitor frames and mouse
 * updates. It also declares the plain data holders describing a monitor, a cursor image and a
 * mouse position that travel with those events.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.belrazo.meetsdk.ScreenShareProvider;

import java.util.List;

/**
 * The MxScreenShareProvider is used for showing the screen share UI.
 */
public interface MxScreenShareProvider extends ScreenShareProvider {

    public interface OnLifeCycleEventListener {
        public void onScreenShareStopped();
    }

    /**
     * The four callbacks carry the same arguments as MXDSAttendeeView's shareMointor,
     * unsharedMonitor, updateMonitor and updateMouse.
     */
    public interface OnDataEventListener {

        public void onMonitorShared(Monitor mon, int[] pScrnBuf);

        public void onMonitorUnShared(Monitor mon);

        public void onMonitorUpdated(Monitor mon, Rect updateRect, int[] pScrnBuf);

        public void onMouseUpdate(MouseInfo mouseInfo);
    }

    void init();

    void cleanup();

    ViewGroup createScreenShareView(Context context);

    /**
     * Call this method for checking whether some participant is sharing screen or not.
     */
    void refreshSharingInfo();

    void setIgnoreViews(List<String> ignoreViews);

    /**
     * MXDSMonitorView draws into the returned bitmap through a Canvas, so it must be mutable.
     */
    Bitmap getMonitorBitmap();

    void setOnLifeCycleEventListener(OnLifeCycleEventListener evt);

    void setDataEventListener(OnDataEventListener evt);

    public class CursorInfo {
        public int nDataType;
        public Point ptHotspot = new Point();
        public long cx; // Size in pixels
        public long cy;
        /**
         * Number of leading bytes of arrDataBits passed to the image decoder.
         */
        public int nDataSize;
        public byte[] arrDataBits;
    }

    public class MouseInfo {
        public int monitorId;
        /**
         * Relative to the monitor's top-left corner; MXDSAttendeeView shifts it into page
         * coordinates.
         */
        public Point mousePos;
        public CursorInfo cursor = new CursorInfo();
    }

    public class Monitor {
        public int id;
        public int bitPixel;
        public String name;
        /**
         * Position and size on the shared desktop; the union of all monitors forms the page.
         */
        public Rect rcMonitor;
        public int deviceId;
        public String deviceName;
    }

    public class MonitorBitmapData {
        public Monitor mon;
        public Bitmap bmp;
    }
}
