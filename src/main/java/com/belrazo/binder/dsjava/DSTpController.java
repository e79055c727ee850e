/*
 * Bridges a desktop-sharing client to a WebSocket server. Each outgoing call builds a protobuf
 * DsData message tagged with a fresh random sequence and the current session id, and queues its
 * serialized bytes onto the XeBinderReactor event thread. Incoming frames come back through the
 * socket callbacks, are parsed, and are routed by message type to the IDSTpInstanceSink given to
 * setSink. DSTpInit must run first: it stores the config and schedules creation of the socket, and
 * no request is sent until that socket exists. mDsId is recorded by DSStart and DSTpJoin and
 * stamped on later requests, while webSocket is cleared by release and on disconnect.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Rect;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.belrazo.binder.websocket.MXProxyInfo;
import com.belrazo.binder.websocket.XeBinderAbstractEvent;
import com.belrazo.binder.websocket.XeBinderEvent;
import com.belrazo.binder.websocket.XeBinderReactor;
import com.belrazo.binder.websocket.XeBinderWebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class DSTpController extends DSClientSocketSink implements IDSTpInstance {

    private static String logTag = DSTpController.class.getSimpleName();
    /**
     * Receives every decoded server response; callbacks that test it for null are skipped when it
     * is unset.
     */
    private IDSTpInstanceSink sink = null;
    private DSDefines.MX_DESKTOPSHARINGCONFIG desktopSharingConfig;
    private String mDsId;    // current Desktop Sharing session ID

    /**
     * Created on the reactor thread by initClientSocket and reset to null by release and
     * onDisconnect; a null value makes sends log an error instead of transmitting.
     */
    private XeBinderWebSocket webSocket;

    public void setSink(IDSTpInstanceSink sink) {
        this.sink = sink;
    }

    /**
     * Drops the sink, calls clearSink on the socket and then forgets the socket, so later requests
     * are not sent.
     */
    public void release() {
        sink = null;
        if (webSocket != null) {
            webSocket.clearSink();
        }
        webSocket = null;
    }

    /**
     * Returns true at once because the connection is only scheduled here; completion is reported
     * later through onConnect and then OnOpened. proxyInfo is not read.
     */
    @Override
    public boolean DSTpInit(final DSDefines.MX_DESKTOPSHARINGCONFIG dsConfig, MXProxyInfo proxyInfo) {
        Log.w(logTag, "DSTpInit dsConfig=" + dsConfig.toString());
        desktopSharingConfig = dsConfig;
        // The socket is created on the reactor thread, so a DSStart issued before this event fires
        // still sees a null socket and returns false.
        XeBinderEvent event = new XeBinderAbstractEvent("initClientSocket") {
            @Override
            public void onEventFire() {
                initClientSocket();
            }
        };
        XeBinderReactor.getInstance().postEvent(event);

        return true;
    }

    /**
     * Returns true only when dsId is non-null and a socket exists; only in that case is mDsId
     * recorded, so later stop, cache and block messages carry this id.
     */
    @Override
    public boolean DSStart(String dsId) {
        boolean ret = false;
        Log.w(logTag, "DSStart dsId=" + dsId);
        if (dsId != null) {
            Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
            cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_START);
            cliReqBuilder.setDsId(dsId);
            // Each request gets its own random UUID string as its sequence value.
            cliReqBuilder.setSequence(UUID.randomUUID().toString());
            Dsdef.DsData clientRequest = cliReqBuilder.build();
            Log.w(logTag, "DSStart request=" + clientRequest.toByteString());

            if (webSocket != null) {
                sendRequest(clientRequest);
                mDsId = dsId;
                ret = true;
            }
        }

        return ret;
    }

    /**
     * With no recorded session it reports success without sending anything; otherwise it returns
     * true only if the socket exists. mDsId is not cleared here.
     */
    @Override
    public boolean DSStop() {
        boolean ret = false;
        Log.w(logTag, "DSStop mDsId=" + mDsId);
        if (mDsId == null) {
            ret = true;
        } else {
            Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
            cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_STOP);
            cliReqBuilder.setDsId(mDsId);
            cliReqBuilder.setSequence(UUID.randomUUID().toString());
            Dsdef.DsData clientRequest = cliReqBuilder.build();
            Log.w(logTag, "DSStop request=" + clientRequest.toByteString());

            if (webSocket != null) {
                sendRequest(clientRequest);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Always returns true, but mDsId is switched to dsId only when a socket exists to send the
     * join on.
     */
    @Override
    public boolean DSTpJoin(String dsId) {
        Log.w(logTag, "DSTpJoin dsId=" + dsId);
        Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
        cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_JOIN);
        cliReqBuilder.setDsId(dsId);
        cliReqBuilder.setSequence(UUID.randomUUID().toString());
        Dsdef.DsData clientRequest = cliReqBuilder.build();
        Log.w(logTag, "DSTpJoin request=" + clientRequest.toByteString());

        if (webSocket != null) {
            sendRequest(clientRequest);
            mDsId = dsId;
        }

        return true;
    }

    /**
     * Sends a leave for the recorded session when there is one and always returns true; mDsId is
     * kept.
     */
    @Override
    public boolean DSTpLeave() {
        Log.w(logTag, "DSTpLeave mDsId=" + mDsId);
        if (mDsId != null) {
            Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
            cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_LEAVE);
            cliReqBuilder.setDsId(mDsId);
            cliReqBuilder.setSequence(UUID.randomUUID().toString());
            Dsdef.DsData clientRequest = cliReqBuilder.build();
            Log.w(logTag, "DSTpLeave request=" + clientRequest.toByteString());

            if (webSocket != null) {
                sendRequest(clientRequest);
            }
        }
        return true;
    }

    /**
     * Returns false without a recorded session. Otherwise it packs the first blkCnt blocks into
     * one DS_DATA_GET_CACHES message.
     */
    @Override
    public boolean DSTpRequestCaches(DSDefines.Block[] arrBlocks, int blkCnt) {
        Log.w(logTag, "DSTpRequestCaches blkCnt=" + blkCnt + " mDsId=" + mDsId);
        if (mDsId == null) {
            return false;
        }

        Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
        cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_GET_CACHES);
        cliReqBuilder.setSequence(UUID.randomUUID().toString());
        cliReqBuilder.setDsId(mDsId);

        // blkCnt must not exceed arrBlocks.length, or indexing past the array throws.
        for (int i = 0; i < blkCnt; ++i) {
            Dsdef.DsBlock.Builder blkBuilder = Dsdef.DsBlock.newBuilder();
            blkBuilder.setIndex(arrBlocks[i].blockIndex);
            blkBuilder.setPduId(arrBlocks[i].blockPduId);
            blkBuilder.setPosition(arrBlocks[i].blockPostion);
            blkBuilder.setCacheIndex(arrBlocks[i].cacheIndex);
            blkBuilder.setCachePduId(arrBlocks[i].cachePduId);
            blkBuilder.setMonitorId(arrBlocks[i].monitorId);
            Dsdef.DsRect.Builder dsRectBuilder = Dsdef.DsRect.newBuilder();
            Rect rcBlock = arrBlocks[i].rcBlock;
            dsRectBuilder.setX(rcBlock.left);
            dsRectBuilder.setY(rcBlock.top);
            // Size comes from the edges, e.g. left 10 and right 74 give a width of 64, which is
            // the same value toDsRect gets from Rect.width().
            dsRectBuilder.setWidth(rcBlock.right - rcBlock.left);
            dsRectBuilder.setHeight(rcBlock.bottom - rcBlock.top);
            blkBuilder.setRect(dsRectBuilder);
            cliReqBuilder.addBlocks(blkBuilder.build());
        }

        Dsdef.DsData clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);

        return true;
    }

    /**
     * Sends the sharing layout: capture mode, the desktop flag, the rectangle spanning all shared
     * monitors and one entry per monitor.
     */
    @Override
    public boolean DSSendSharingInfo(DSDefines.DSKE_DU_SHARINGINFO dsSharingInfo) {
        Log.w(logTag, "DSSendSharingInfo dsSharingInfo=" + dsSharingInfo.toString() + " mDsId=" + mDsId);

        Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
        cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_CREATE_SHARINGINFO);
        cliReqBuilder.setSequence(UUID.randomUUID().toString());
        cliReqBuilder.setDsId(mDsId);

        Dsdef.DsSharingInfo.Builder sharingInfoBuilder = Dsdef.DsSharingInfo.newBuilder();
        sharingInfoBuilder.setCaptureMode(dsSharingInfo.captureMode);
        // The boolean is carried on the wire as a number, 1 for true and 0 for false.
        sharingInfoBuilder.setIsDesktopSharing(dsSharingInfo.isDesktopSharing ? 1L : 0L);
        sharingInfoBuilder.setRect(toDsRect(dsSharingInfo.rcAllSharedMonitors));
        // Only the first monitorsCount entries of the monitors array are sent, so that count must
        // not exceed the array length.
        for (int i = 0; i < dsSharingInfo.Monitors.monitorsCount; ++i) {
            sharingInfoBuilder.addMonitors(toDsMonitor(dsSharingInfo.Monitors.monitors[i]));
        }

        cliReqBuilder.setSharingInfo(sharingInfoBuilder.build());

        Dsdef.DsData clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);

        return true;
    }

    /**
     * Copies the colour, depth, id, name and bounds of one monitor into its protobuf form.
     */
    private Dsdef.DsMonitor toDsMonitor(DSDefines.MX_MONITOR mon) {
        Dsdef.DsMonitor.Builder monBuilder = Dsdef.DsMonitor.newBuilder();

        monBuilder.setBackgroundColor(mon.backgroundColor);
        monBuilder.setBitsPixel(mon.bitsPixel);
        monBuilder.setMonitorId(mon.MonitorId);
        monBuilder.setMonitorName(mon.MonitorName);
        monBuilder.setRect(toDsRect(mon.rcMonitor));

        return monBuilder.build();
    }

    /**
     * Converts edge coordinates into origin plus size, e.g. Rect(5, 8, 45, 28) becomes x 5, y 8,
     * width 40 and height 20.
     */
    private Dsdef.DsRect toDsRect(Rect rect) {

        Dsdef.DsRect.Builder builder = Dsdef.DsRect.newBuilder();
        builder.setX(rect.left);
        builder.setY(rect.top);
        builder.setWidth(rect.width());
        builder.setHeight(rect.height());
        return builder.build();
    }

    /**
     * Sends every cache in the list as one DS_DATA_CREATE_CACHES message, each with exactly one
     * data entry taken from the cacheType1, dataSize1 and buf1 fields.
     */
    @Override
    public boolean DSSendCaches(ArrayList<DSDefines.Cache> caches) {

        Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
        cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_CREATE_CACHES);
        cliReqBuilder.setSequence(UUID.randomUUID().toString());
        cliReqBuilder.setDsId(mDsId);
        for (DSDefines.Cache aCache : caches) {
            Dsdef.DsCache.Builder cacheBuilder = Dsdef.DsCache.newBuilder();
            cacheBuilder.setIndex(aCache.cacheIndex);
            cacheBuilder.setPduId(aCache.cachePduId);
            // we only have 1 cache data content so far
            Dsdef.DsCacheData.Builder cachDataBuilder = Dsdef.DsCacheData.newBuilder();
            // For a number the protobuf enum does not define, valueOf returns null; the type is
            // then left unset and the number is logged.
            Dsdef.DsCacheType type = Dsdef.DsCacheType.valueOf(aCache.cacheType1);
            if (type != null)
                cachDataBuilder.setType(type);
            else
                Log.e(logTag, "DsCacheType = " + aCache.cacheType1);
            cachDataBuilder.setDataSize(aCache.dataSize1);
            // copyFrom copies the whole buf1 array, so the data sent is the full buffer, with
            // dataSize1 carried separately.
            cachDataBuilder.setData(ByteString.copyFrom(aCache.buf1));
            cacheBuilder.addCacheData(cachDataBuilder.build());
            cliReqBuilder.addCaches(cacheBuilder.build());
        }

        Dsdef.DsData clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);

        return true;
    }

    /**
     * Sends all given blocks in a single DS_DATA_CREATE_BLOCKS message under the current session
     * id.
     */
    @Override
    public boolean DSSendBlocks(ArrayList<DSDefines.Block> blocks) {

        Dsdef.DsData.Builder cliReqBuilder = Dsdef.DsData.newBuilder();
        cliReqBuilder.setType(Dsdef.DsDataType.DS_DATA_CREATE_BLOCKS);
        cliReqBuilder.setSequence(UUID.randomUUID().toString());
        cliReqBuilder.setDsId(mDsId);
        for (DSDefines.Block aBlock : blocks) {
            Dsdef.DsBlock.Builder blockBuilder = Dsdef.DsBlock.newBuilder();
            blockBuilder.setIndex(aBlock.blockIndex);
            blockBuilder.setPduId(aBlock.blockPduId);
            blockBuilder.setCacheIndex(aBlock.cacheIndex);
            blockBuilder.setCachePduId(aBlock.cachePduId);
            blockBuilder.setMonitorId(aBlock.monitorId);
            blockBuilder.setPosition(aBlock.blockPostion);
            blockBuilder.setRect(toDsRect(aBlock.rcBlock));
            cliReqBuilder.addBlocks(blockBuilder.build());
        }

        Dsdef.DsData clientRequest = cliReqBuilder.build();
        sendRequest(clientRequest);

        return true;
    }

    /**
     * Runs on the reactor thread and connects only when no socket exists, so a repeated init does
     * not open a second connection; after onDisconnect clears the field, the next init reconnects.
     */
    private boolean initClientSocket() {

        Log.w(logTag, "initClientSocket");

        if (webSocket == null) {
            webSocket = new XeBinderWebSocket();
            webSocket.connect(desktopSharingConfig.ServerAddr, this, generateWebSocketHttpHeaders());
        }

        return true;
    }

    /**
     * Sending is deferred to the reactor thread, the same thread on which the socket was created.
     */
    private void sendRequest(final Dsdef.DsData request) {

        if (webSocket == null) {

            Log.e(logTag, "mDSClientSocket is null");

        } else {
            // The socket is captured now, so a release or disconnect that later nulls the field
            // does not change which socket the queued send uses.
            final XeBinderWebSocket socket = webSocket;

            XeBinderEvent event = new XeBinderAbstractEvent("initClientSocket") {
                @Override
                public void onEventFire() {
                    if (socket != null) {
                        socket.send(request.toByteArray());
                    }
                }
            };
            XeBinderReactor.getInstance().postEvent(event);
        }
    }

    /**
     * @return the default HTTP headers
     * @description <p>Sub-classes can override this method to customize HTTP headers.</p>
     */
    protected HashMap<String, String> generateWebSocketHttpHeaders() {

        // Reads desktopSharingConfig, so it depends on DSTpInit having stored the config before
        // initClientSocket calls it.
        HashMap<String, String> httpHeaders = new HashMap<String, String>();
        httpHeaders.put("User-Agent", "Example-DS:Android");
        httpHeaders.put("Cookie", desktopSharingConfig.RosterId);
        httpHeaders.put("Authorization", desktopSharingConfig.Token);

        return httpHeaders;
    }

    // DSClientSocketSink
    @Override
    public void onConnect(DSClientSocketSink.Reason reason, DSClientSocketSink sink) {
        // Reports the open connection to the sink; the reason is only logged.
        Log.w(logTag, "onConnect reason=" + reason);
        if (this.sink != null) {
            this.sink.OnOpened();
        }
    }

    @Override
    public void onDisconnect(DSClientSocketSink.Reason reason, DSClientSocketSink sink) {
        Log.w(logTag, "onDisconnect reason=" + reason);
        if (this.sink != null) {
            this.sink.OnClosed(reason.ordinal());
        }
        webSocket = null;
    }

    @Override
    public void onReceive(byte[] data, DSClientSocketSink sink) {
        try {
            // A frame that fails to parse is only printed and dropped; the sink hears nothing
            // about it.
            Dsdef.DsData rep = Dsdef.DsData.parseFrom(data);
            dispatchResponse(rep);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start, stop, join and leave replies go to their handlers whatever their code. Any other type
     * is treated as pushed data and is handled only when its code is success.
     */
    private void dispatchResponse(Dsdef.DsData rep) {
        switch (rep.getType()) {
            case DS_DATA_START:
                handleStartResp(rep);
                break;
            case DS_DATA_STOP:
                handleStopResp(rep);
                break;
            case DS_DATA_JOIN:
                handleJoinResp(rep);
                break;
            case DS_DATA_LEAVE:
                handleLeaveResp(rep);
                break;
            default:
                // A failed data message is logged and otherwise ignored.
                if (rep.getCode() == Dsdef.DsDataCode.DS_CODE_SUCCESS) {
                    handleUpdateData(rep);
                } else {
                    Log.e(logTag, "handleDataResponse error, type=" + rep.getType() + " code=" + rep.getCode());
                }
                break;
        }
    }

    /**
     * Success is reported as 0 and any other result as the ordinal of the response code.
     */
    private void handleStartResp(Dsdef.DsData rep) {
        Log.d(logTag, "onStartedResp code=" + rep.getCode());
        if (rep.getCode() == Dsdef.DsDataCode.DS_CODE_SUCCESS) {
            sink.OnDSTpStart(0);
        } else {
            sink.OnDSTpStart(rep.getCode().ordinal());
        }
    }

    private void handleStopResp(Dsdef.DsData rep) {
        Log.d(logTag, "onStopResp code=" + rep.getCode());
        if (sink != null) {
            sink.OnDSTpStop();
        }
    }


    private void handleJoinResp(Dsdef.DsData rep) {
        Log.w(logTag, "onJoinedResp code=" + rep.getCode());
        if (rep.getCode() == Dsdef.DsDataCode.DS_CODE_SUCCESS) {
            sink.OnDSTpJoin(0);
        } else {
            sink.OnDSTpJoin(rep.getCode().ordinal());
        }
    }

    private void handleLeaveResp(Dsdef.DsData rep) {
        Log.w(logTag, "onLeftResp code=" + rep.getCode());
        sink.OnDSTpLeave();
    }

    /**
     * A single message may carry several payloads; each one present is delivered, in the order
     * sharing info, caches, blocks, mouse.
     */
    private void handleUpdateData(Dsdef.DsData rep) {
        if (rep.hasSharingInfo()) {
            handleSharingInfo(rep);
        }
        if (rep.getCachesCount() > 0) {
            handleCaches(rep);
        }
        if (rep.getBlocksCount() > 0) {
            handleBlocks(rep);
        }
        if (rep.hasMouseInfo()) {
            handleMouseInfo(rep);
        }

    }

    private void handleSharingInfo(Dsdef.DsData rep) {
        Log.w(logTag, "onSharingInfo");
        Dsdef.DsSharingInfo dsSharingInfo = rep.getSharingInfo();
        DSDefines.DSKE_DU_SHARINGINFO dsKeSharingInfo = new DSDefines.DSKE_DU_SHARINGINFO();
        dsKeSharingInfo.SetDSInfo(dsSharingInfo);
        if (sink != null) {
            sink.OnDSTpSharingInfo(dsKeSharingInfo);
        }
    }

    private void handleCaches(Dsdef.DsData rep) {
        int cacheCounts = rep.getCachesCount();
        if (cacheCounts > 0 && sink != null) {
            DSDefines.Cache[] caches = new DSDefines.Cache[cacheCounts];
            for (int i = 0; i < cacheCounts; ++i) {
                caches[i] = new DSDefines.Cache(rep.getCaches(i));
            }

            sink.OnDSTpCaches(caches, cacheCounts);
        }
    }

    private void handleBlocks(Dsdef.DsData rep) {
        int blocksCnt = rep.getBlocksCount();
        if (blocksCnt > 0 && sink != null) {
            DSDefines.Block[] blocks = new DSDefines.Block[blocksCnt];
            for (int i = 0; i < blocksCnt; ++i) {
                blocks[i] = new DSDefines.Block(rep.getBlocks(i));
            }

            // Blocks inside a DS_DATA_GET_CACHES message are a request for cache data rather than
            // screen updates, so they are routed to OnDSTpRequestCaches.
            Dsdef.DsDataType type = rep.getType();
            if (type == Dsdef.DsDataType.DS_DATA_GET_CACHES) {
                sink.OnDSTpRequestCaches(blocks, blocksCnt);
            } else {
                sink.OnDSTpBlocks(blocks, blocksCnt);
            }
        }
    }

    private void handleMouseInfo(Dsdef.DsData rep) {
        Log.w(logTag, "onMouseInfo");
        Dsdef.DsMouseInfo dsMouse = rep.getMouseInfo();
        DSDefines.MouseInfo mouseInfo = new DSDefines.MouseInfo(dsMouse);
        if (sink != null) {
            sink.OnDSTpMouseInfo(mouseInfo);
        }
    }

    // DSClientSocketSink
    @Override
    public void onProxyAuthFailed(DSClientSocketSink sink) {
        // Forwards a proxy authentication failure to the sink if one is set.
        Log.w(logTag, "onProxyAuthFailed");
        if (this.sink != null) {
            this.sink.onDSProxyFailed();
        }
    }
}
