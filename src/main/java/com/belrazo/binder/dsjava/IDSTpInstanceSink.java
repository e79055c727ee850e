/*
 * Callbacks the transport uses to report connection state, replies to start, stop, join and leave,
 * and incoming sharing info, caches, blocks, mouse data and cache requests.
 */
package com.belrazo.binder.dsjava;

public interface IDSTpInstanceSink {
    boolean OnOpened();

    boolean OnClosed(int reason);

    boolean OnDSTpStart(int code);

    boolean OnDSTpStop();

    boolean OnDSTpJoin(int code);

    boolean OnDSTpLeave();

    boolean OnDSTpSharingInfo(DSDefines.DSKE_DU_SHARINGINFO sharingInfo);

    boolean OnDSTpCaches(DSDefines.Cache[] caches, int cacheCount);

    boolean OnDSTpBlocks(DSDefines.Block[] blocks, int blocksCount);

    boolean OnDSTpMouseInfo(DSDefines.MouseInfo mouseInfo);

    void onDSProxyFailed();

    boolean OnDSTpRequestCaches(DSDefines.Block[] blocks, int blockCount);
}
