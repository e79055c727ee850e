/*
 * Commands of the desktop-sharing transport: set up the connection, start or stop a session, join
 * or leave one, and send or request sharing info, caches and blocks.
 */
package com.belrazo.binder.dsjava;

import com.belrazo.binder.websocket.MXProxyInfo;

import java.util.ArrayList;

public interface IDSTpInstance {

    boolean DSTpInit(DSDefines.MX_DESKTOPSHARINGCONFIG dsConfig, MXProxyInfo proxyInfo);
    boolean DSStart(String dsId);
    boolean DSStop();

    boolean DSTpJoin(String dsId);
    boolean DSTpLeave();

    boolean DSTpRequestCaches(DSDefines.Block[] blocks, int blockCount);

    boolean DSSendSharingInfo(DSDefines.DSKE_DU_SHARINGINFO dsSharingInfo);
    boolean DSSendCaches(ArrayList<DSDefines.Cache> caches);
    boolean DSSendBlocks(ArrayList<DSDefines.Block> blocks);
}
