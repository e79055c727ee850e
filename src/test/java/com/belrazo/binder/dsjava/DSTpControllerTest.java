package com.belrazo.binder.dsjava;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The viewer side of screen sharing: the DS server's refusal of a start reaches the transport's sink with its code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSTpControllerTest {

    /**
     * Records only the start code. The value -1 means OnDSTpStart was never called.
     */
    private static class Sink implements IDSTpInstanceSink {
        int startCode = -1;

        public boolean OnOpened() { return true; }
        public boolean OnClosed(int reason) { return true; }
        public boolean OnDSTpStart(int code) { startCode = code; return true; }
        public boolean OnDSTpStop() { return true; }
        public boolean OnDSTpJoin(int code) { return true; }
        public boolean OnDSTpLeave() { return true; }
        public boolean OnDSTpSharingInfo(DSDefines.DSKE_DU_SHARINGINFO info) { return true; }
        public boolean OnDSTpCaches(DSDefines.Cache[] c, int n) { return true; }
        public boolean OnDSTpBlocks(DSDefines.Block[] b, int n) { return true; }
        public boolean OnDSTpMouseInfo(DSDefines.MouseInfo mouseInfo) { return true; }
        public void onDSProxyFailed() { }
        public boolean OnDSTpRequestCaches(DSDefines.Block[] b, int n) { return true; }
    }

    @Test
    public void aFailedStartIsReportedWithItsCode() throws Exception {
        DSTpController controller = new DSTpController();
        Sink sink = new Sink();
        controller.setSink(sink);

        // A serialized DS_DATA_START carrying the refusal, fed in as bytes from the server. The
        // second argument is null.
        controller.onReceive(Dsdef.DsData.newBuilder().setType(Dsdef.DsDataType.DS_DATA_START)
                .setCode(Dsdef.DsDataCode.DS_CODE_NOT_AUTHORIZED).build().toByteArray(), null);

        // The sink gets the code as the enum constant's ordinal, so reordering DsDataCode changes
        // what this test expects.
        assertEquals(Dsdef.DsDataCode.DS_CODE_NOT_AUTHORIZED.ordinal(), sink.startCode);
    }
}
