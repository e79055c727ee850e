package com.belrazo.binder.dsjava;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Rect;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The viewer side of screen sharing: the DS server's encoded data reaches the transport's sink
 * as sharing info with its monitors, caches and blocks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSTpControllerTest {

    private static Dsdef.DsRect rect(int x, int y, int w, int h) {
        return Dsdef.DsRect.newBuilder().setX(x).setY(y).setWidth(w).setHeight(h).build();
    }

    private static class Sink implements IDSTpInstanceSink {
        DSDefines.DSKE_DU_SHARINGINFO sharingInfo;
        DSDefines.Cache[] caches;
        DSDefines.Block[] blocks;
        int startCode = -1;

        public boolean OnOpened() { return true; }
        public boolean OnClosed(int reason) { return true; }
        public boolean OnDSTpStart(int code) { startCode = code; return true; }
        public boolean OnDSTpStop() { return true; }
        public boolean OnDSTpJoin(int code) { return true; }
        public boolean OnDSTpLeave() { return true; }
        public boolean OnDSTpSharingInfo(DSDefines.DSKE_DU_SHARINGINFO info) { sharingInfo = info; return true; }
        public boolean OnDSTpCaches(DSDefines.Cache[] c, int n) { caches = c; return true; }
        public boolean OnDSTpBlocks(DSDefines.Block[] b, int n) { blocks = b; return true; }
        public boolean OnDSTpMouseInfo(DSDefines.MouseInfo mouseInfo) { return true; }
        public void onDSProxyFailed() { }
        public boolean OnDSTpRequestCaches(DSDefines.Block[] b, int n) { return true; }
    }

    @Test
    public void pushedSharingDataReachesTheSink() throws Exception {
        DSTpController controller = new DSTpController();
        Sink sink = new Sink();
        controller.setSink(sink);

        Dsdef.DsSharingInfo info = Dsdef.DsSharingInfo.newBuilder()
                .setRect(rect(0, 0, 2560, 1024))
                .addMonitors(Dsdef.DsMonitor.newBuilder().setMonitorId(1).setMonitorName("left").setRect(rect(0, 0, 1280, 1024)).build())
                .addMonitors(Dsdef.DsMonitor.newBuilder().setMonitorId(2).setMonitorName("right").setRect(rect(1280, 0, 1280, 1024)).build())
                .build();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Dsdef.DsData data = Dsdef.DsData.newBuilder()
                .setType(Dsdef.DsDataType.DS_DATA_CREATE_SHARINGINFO)
                .setCode(Dsdef.DsDataCode.DS_CODE_SUCCESS)
                .setSharingInfo(info)
                .addCaches(Dsdef.DsCache.newBuilder().setIndex(4).setPduId(9)
                        .addCacheData(Dsdef.DsCacheData.newBuilder().setType(Dsdef.DsCacheType.DS_CACHE_JPEG)
                                .setDataSize(jpeg.length).setData(ByteString.copyFrom(jpeg)).build()).build())
                .addBlocks(Dsdef.DsBlock.newBuilder().setIndex(3).setCacheIndex(4).setCachePduId(9).setMonitorId(2)
                        .setRect(rect(1280, 64, 64, 64)).build())
                .build();

        controller.onReceive(data.toByteArray(), null);

        assertNotNull(sink.sharingInfo);
        assertEquals(new Rect(0, 0, 2560, 1024), sink.sharingInfo.rcAllSharedMonitors);
        assertEquals(2, sink.sharingInfo.Monitors.monitorsCount);
        assertEquals("right", sink.sharingInfo.Monitors.monitors[1].MonitorName);
        assertEquals(new Rect(1280, 0, 2560, 1024), sink.sharingInfo.Monitors.monitors[1].rcMonitor);
        assertEquals(1, sink.caches.length);
        assertEquals(10, sink.caches[0].cacheType1);
        assertEquals(jpeg.length, sink.caches[0].dataSize1);
        assertEquals(ByteString.copyFrom(jpeg), sink.caches[0].dsCache.getCacheData(0).getData());
        assertEquals(new Rect(1280, 64, 1344, 128), sink.blocks[0].rcBlock);
        assertEquals(2, sink.blocks[0].monitorId);
    }

    @Test
    public void aFailedStartIsReportedWithItsCode() throws Exception {
        DSTpController controller = new DSTpController();
        Sink sink = new Sink();
        controller.setSink(sink);

        controller.onReceive(Dsdef.DsData.newBuilder().setType(Dsdef.DsDataType.DS_DATA_START)
                .setCode(Dsdef.DsDataCode.DS_CODE_NOT_AUTHORIZED).build().toByteArray(), null);

        assertEquals(Dsdef.DsDataCode.DS_CODE_NOT_AUTHORIZED.ordinal(), sink.startCode);
    }
}
