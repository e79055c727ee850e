/*
 * Defines constants and plain data holders for a desktop-sharing session, and converts Dsdef
 * messages (rects, mouse info, blocks, caches, monitors, sharing info) into Android Rect and Point
 * values and public int fields. newRect turns an x/y/width/height rectangle into Android's
 * left/top/right/bottom form, and the Block and MX_MONITOR constructors use it. SetDSInfo on
 * DSKE_DU_SHARINGINFO builds MX_MONITOR entries from the monitors in a DsSharingInfo. The holders
 * share no static mutable state, and each object is filled by its constructor or by direct field
 * writes.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class DSDefines {
    public final static int DSKE_CAPTURE_MODE_COMPACT = 1;
    public final static int DSKE_CAPTURE_MODE_KEYFRAME = 2;
    /**
     * Arrays in MX_MONITORSINFO and MX_APPLICATIONSINFO are sized one past these limits, giving 17
     * and 65 slots.
     */
    public final static int DSKE_MAX_MONITORS_SUPPORT = 16;
    public final static int DSKE_MAX_APPLICATIONS_SUPPORT = 64;

    public static final int DS_DATA_TYPE_JPEG           = 10;

    /**
     * Both buffer sizes evaluate to 64*256 = 16384.
     */
    public final static int  DEFAULT_BLOCK_SIZE = 64*256;
    public final static int  DEFAULT_JPEGBUF_SIZE = 64*256;

    public final static int    DEFAULT_DS_GRIDDEFAULT_WIDTH  = 128;
    public final static int    DEFAULT_DS_GRIDDEFAULT_HEIGHT  = 128;


    /**
     * Adds width and height to the origin to get right and bottom, so x=10, y=20, width=100,
     * height=50 gives Rect(10, 20, 110, 70); each long value is cast to int on its own before the
     * addition.
     */
    public static Rect newRect(Dsdef.DsRect dsRect)  {
        int x = (int) dsRect.getX();
        int y= (int) dsRect.getY();

        int r= x + (int) dsRect.getWidth();
        int b= y +(int) dsRect.getHeight();
        return new Rect(x, y, r, b);
    }

    public static class MouseInfo {
        public int cacheIndex;
        public int cachePduId;
        public int monitorId;
        public Size cursorSize;
        public Point cursorHotSpot;
        public Point mousePoint;

        public MouseInfo(){}

        /**
         * cursorSize and mousePoint are only created when the message has a rect, so both stay
         * null otherwise, while cursorHotSpot is always created.
         */
        public MouseInfo(Dsdef.DsMouseInfo dsMouse){
            cacheIndex = (int) dsMouse.getCacheIndex();
            cachePduId = (int) dsMouse.getCachePduId();
            monitorId = (int) dsMouse.getMonitorId();

            Dsdef.DsRect dsRect = dsMouse.getRect();
            if(dsRect != null){
                cursorSize = new Size();
                cursorSize.cx =(int) dsRect.getWidth();
                cursorSize.cy =(int) dsRect.getHeight();

                mousePoint = new Point();
                mousePoint.x = (int) dsRect.getX();
                mousePoint.y = (int) dsRect.getY();
            }
            // The hotspot is read without a null check, unlike the rect above.
            cursorHotSpot = new Point();
            cursorHotSpot.x =(int) dsMouse.getHotspot().getX();
            cursorHotSpot.y =(int) dsMouse.getHotspot().getY();
        }
    }

    public static class Block{
        public int blockIndex;
        public int blockPduId;
        public int blockPostion;

        public int cacheIndex;
        public int cachePduId;

        public int monitorId; // monitor the block belongs to
        public Rect rcBlock;

        public Block(){
            blockPduId = 0;
        }

        public String toString(){
            String info="[blkIndex="+blockIndex+" blockPduId="+blockPduId +" pos="+blockPostion+" cacheIndex="+cacheIndex
                    +" rcBlock="+rcBlock.toString()+"]";
            return info;
        }

        /**
         * Copies the ids and position with int casts and converts the block rect through newRect,
         * so rcBlock holds right/bottom edges rather than width/height.
         */
        public Block(Dsdef.DsBlock dsBlock)  {
            blockIndex = (int) dsBlock.getIndex();
            blockPduId = (int) dsBlock.getPduId();
            blockPostion = (int) dsBlock.getPosition();
            cacheIndex = (int) dsBlock.getCacheIndex();
            cachePduId = (int) dsBlock.getCachePduId();
            monitorId  = (int) dsBlock.getMonitorId();
            rcBlock = DSDefines.newRect(dsBlock.getRect());
        }

        public Block(int index,int pduId,int pos,int cidx,int cpduId,int monId,int x,int r, int y, int b){

            blockIndex = index;
            blockPduId = pduId;
            blockPostion = pos;
            cacheIndex = cidx;
            cachePduId = cpduId;
            monitorId = monId;
            rcBlock = new Rect(x,r,y,b);
        }
    }

    /**
     * Holds one or two data entries for a cache slot, keeps the source message in dsCache, and
     * records in time the last moment the slot was created or touched.
     */
    public static class Cache {
        public int cacheIndex;
        public int cachePduId;
        public int cacheType1;
        public int cacheType2;

        public int dataSize1;
        public int dataSize2;
        public byte[] buf1;
        public byte[] buf2;
        public int cacheDataCnt;
        public Dsdef.DsCache dsCache;
        public byte[] md5;
        public long time;

        public Cache(){
        }

        /**
         * Clears only the pdu id, md5 and timestamp; the index, types, sizes and buffers keep
         * their values so the slot can be refilled.
         */
        public void makeResuable(){
            cachePduId = 0;
            md5 = null;
            time = 0;
        }

        /**
         * The first cache data entry is read unconditionally, so the message must carry at least
         * one entry; the type comes from the enum's getNumber value.
         */
        public Cache(Dsdef.DsCache dsCache){
            cacheIndex = (int) dsCache.getIndex();
            cachePduId = (int) dsCache.getPduId();
            cacheDataCnt = dsCache.getCacheDataCount();

            cacheType1 = dsCache.getCacheData(0).getType().getNumber();
            dataSize1 = (int) dsCache.getCacheData(0).getDataSize();

            this.dsCache = dsCache;

            // A second entry is read only when the count exceeds one, and its type is taken from
            // the enum's ordinal; otherwise cacheType2 and dataSize2 stay 0.
            if (cacheDataCnt > 1) {
                cacheType2 = dsCache.getCacheData(1).getType().ordinal();
                dataSize2 = (int) dsCache.getCacheData(1).getDataSize();
            }

            // Stamps creation time in milliseconds, the same clock touch() uses, so ages computed
            // from time are comparable across both.
            time = System.currentTimeMillis();
        }

        public void touch(){
            time = System.currentTimeMillis();
        }

        public String toString(){
            return "cache Index="+cacheIndex+" pduId="+cachePduId + " dataSize1=" + dataSize1+ " type1="+cacheType1;
        }
    }

    public static class MX_MONITOR
    {
        public Rect    rcMonitor;
        public int     MonitorId;
        public int     DeviceId;
        public String  MonitorName;

        public String  DeviceName;
        public int     bitsPixel;
        public int backgroundColor;
        public MX_MONITOR (){
            rcMonitor     = new Rect();
        }

        /**
         * Copies only the id, name and bit depth, and wraps rcMonitor in a new Rect so later
         * changes to either object's bounds do not affect the other.
         */
        public MX_MONITOR (MX_MONITOR mon){
            MonitorId     = mon.MonitorId;
            MonitorName   = mon.MonitorName;
            bitsPixel     = mon.bitsPixel;
            rcMonitor   = new Rect(mon.rcMonitor);
        }

        public MX_MONITOR (Dsdef.DsMonitor dsMonitor){
            MonitorId = (int)dsMonitor.getMonitorId();
            MonitorName  = dsMonitor.getMonitorName();
            bitsPixel   = (int)dsMonitor.getBitsPixel();
            rcMonitor   = DSDefines.newRect(dsMonitor.getRect());
        }

        /**
         * rcMonitor is emptied in place rather than replaced, which works because every
         * constructor assigns it a Rect.
         */
        public void clear(){
            MonitorId       = 0;
            MonitorName  = null;
            bitsPixel  = 0;
            rcMonitor.setEmpty();

            DeviceId    = 0;
            DeviceName = null;
        }

        public String toString(){
            return "[MonitorId="+MonitorId + " rcMonitor="+rcMonitor.toString()+"]";
        }
    }

    public static class MX_MOUSEINFO
    {
        public Point  mousePoint;
        public int    monitorId;
        /**
         * cursorInfo is created with the holder, so callers can write its fields without a null
         * check.
         */
        public MX_CURSORINFO cursorInfo = new MX_CURSORINFO();
    }

    public static class MX_CURSORINFO
    {
        public int nDataSize;
        public int nDataType;
        public byte[] pDataBits;
        public Size szSize = new Size();
        public Point ptHotSpot = new Point();
    }

    public static class DSKE_DU_SHARINGINFO
    {
        public Rect rcAllSharedMonitors= new Rect();
        public Size szBlockSize = new Size();
        public int captureMode;
        public boolean isDesktopSharing;
        public MX_APPLICATIONSINFO Applications;
        public MX_MONITORSINFO Monitors= new MX_MONITORSINFO();

        /**
         * Replaces the shared bounds and the whole monitor list from the message; the Applications
         * field is not touched.
         */
        public void SetDSInfo(Dsdef.DsSharingInfo dsSharingInfo)
        {
            Dsdef.DsRect dsRect = dsSharingInfo.getRect();
            // Right and bottom edges are summed as long before the int cast, unlike newRect, which
            // casts each part first.
            long sharingWidth = dsRect.getX() + dsRect.getWidth();
            long sharingHeight = dsRect.getY() + dsRect.getHeight();
            rcAllSharedMonitors = new Rect ((int) dsRect.getX(), (int) dsRect.getY(), (int ) sharingWidth, (int) sharingHeight);

            // A fresh MX_MONITORSINFO drops any entries left from an earlier call, so slots past
            // the new count are null.
            Monitors = new MX_MONITORSINFO();
            // The count is capped at the array length of 17, so a message with 20 monitors stores
            // only the first 17.
            Monitors.monitorsCount = Math.min(dsSharingInfo.getMonitorsCount(), Monitors.monitors.length);
            for (int i = 0; i < Monitors.monitorsCount; i++) {
                 Monitors.monitors[i] = new MX_MONITOR(dsSharingInfo.getMonitors(i));
            }
        }
    }

    public static class MX_MONITORSINFO
    {
        int   monitorsCount;
        /**
         * Slots from monitorsCount onward may be null; readers should stop at monitorsCount.
         */
        MX_MONITOR   monitors[] = new MX_MONITOR[DSKE_MAX_MONITORS_SUPPORT + 1 ];
    }

    public static class MX_APPLICATIONSINFO
    {
        MX_APPLICATION   applications [] = new MX_APPLICATION[DSKE_MAX_APPLICATIONS_SUPPORT + 1];
    }

    public static class MX_APPLICATION
    {

    };

    public static class MX_DESKTOPSHARINGCONFIG
    {
        public String    ServerAddr;
        public int       Port;
        public String    Token;
        public String    RosterId;
        public String    DSId;
        public boolean   IsPresenter;

        public String toString(){
            String info = "ServerAddr="+ServerAddr+ " Token="+Token+ " RosterId="+RosterId
                    + " DSId="+ DSId;
            return info;
        }
    };

    public static class MXDesktopSharingConfig
    {
        public String   mServerIp;
        public String   mToken;
        public String   mRosterId;
        public String   mDsID;
        public boolean    isPresenter;

        public String toString(){
            String info = "ServerAddr="+ mServerIp + " Token="+ mToken+
                    " rosterId="+ mRosterId+" dsId="+mDsID;
            return info;
        }

        public MXDesktopSharingConfig(){}

        /**
         * isPresenter always starts false here and must be set afterwards for a presenter.
         */
        public MXDesktopSharingConfig(String addr,String token,String rosterId,String dsId){
            this.mServerIp = addr;
            this.mToken = token;
            this.mRosterId = rosterId;
            this.mDsID = dsId;
            this.isPresenter = false;
        }
    };

    /**
     * Width and height are stored as long, so values assigned from int casts elsewhere fit without
     * loss.
     */
    public static class Size{
        public long cx;
        public long cy;

        public Size(){
        }

        public Size(long width,long height){
            cx = width;
            cy = height;
        }

        public String toString(){
            return "["+cx+":"+cy+"]";
        }
    }

    /**
     * Fields are package-private, so only code in com.belrazo.binder.dsjava can read or set them;
     * rcSource and rcDest start as empty rects.
     */
    public static class DSKE_DU_SCREENDATA
    {
        int nDataType;
        int sId;
        Rect rcSource= new Rect();
        Rect rcDest= new Rect();
        Bitmap bitmap;
        int nDataSize;
    };

    public static class DS_COMMAND
    {
    }

    public static class DS_MOUSEEVENT
    {
    }
}
