/*
 * Keeps an ordered list of screen blocks in which a block's list position equals its blockIndex.
 * Lookups past the end grow the list with empty blocks, pushes replace a stored block only when
 * they carry a higher blockPduId, and position-based lookups find or append the block covering a
 * given screen position.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KeyFrameController {
    private List<Object> blocks = new ArrayList<>();

    public void Reset() {
        blocks.clear();
    }

    /**
     * Never returns null for a non-negative index; a negative index fails in the list lookup.
     */
    public DSDefines.Block GetIndexedBlock(int blockIndex) {
        if (blockIndex < blocks.size())
            return (DSDefines.Block) blocks.get(blockIndex);

        // grow the list with empty blocks up to the requested index
        int counts = blocks.size();
        // Appends empty blocks numbered from the current size up to the requested index, e.g. size
        // 2 and index 4 add blocks 2, 3 and 4.
        for (; counts < blockIndex + 1; counts++) {
            DSDefines.Block pBlock = new DSDefines.Block();
            pBlock.blockIndex = counts;
            blocks.add(pBlock);
        }
        return (DSDefines.Block) blocks.get(blockIndex);
    }

    public int GetBlockCount() {
        return blocks.size();
    }

    public void AttendeePushBlock(DSDefines.Block blk) {
        DSDefines.Block pExistedBlock = GetIndexedBlock(blk.blockIndex);
        // A stored block is replaced only by a newer one, judged by blockPduId.
        if (pExistedBlock.blockPduId < blk.blockPduId) {
            blocks.set(blk.blockIndex, blk);
            pExistedBlock = GetIndexedBlock(blk.blockIndex);
            if (pExistedBlock.cacheIndex == 0 && pExistedBlock.blockPduId == 0)
                pExistedBlock.cacheIndex = blk.cacheIndex;
        }
        if (blk.cacheIndex == 0 && blk.cachePduId == 0) {
            Log.d("", "AttendeePushBlock ");
        }
    }

    public void AttendeeCleanBlocks() {
        blocks.clear();
    }

    public void AttendeeRequestedBlock(DSDefines.Block pBlock) {
        DSDefines.Block pExistedBlock = GetIndexedBlock(pBlock.blockIndex);
        if (pExistedBlock.blockPduId < pBlock.blockPduId)
            blocks.set(pBlock.blockIndex, pBlock);
    }

    /**
     * Only the first block found at blockPos decides the result: true if its cachePduId matches,
     * false if not; it is also false when no block has that position.
     */
    public boolean isSameCacheInPosition(int blockPos, int cachePduId) {
        for (int i = 0; i < blocks.size(); ++i) {
            DSDefines.Block pBlock = (DSDefines.Block) blocks.get(i);

            if (pBlock != null) {
                if (pBlock.blockPostion == blockPos) {
                    if (pBlock.cachePduId == cachePduId)
                        return true;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Updates in place the first block whose position matches, otherwise appends a new block;
     * either way the rect is copied, so later changes to the caller's Rect do not reach the stored
     * block.
     */
    public DSDefines.Block getScreenBlock(int monId, int blockPduId, int blockPos, Rect rect, int cacheIndex, int cachePduId) {
        for (int i = 0; i < blocks.size(); ++i) {
            DSDefines.Block aBlock = (DSDefines.Block) blocks.get(i);

            if (aBlock != null) {
                if (aBlock.blockPostion == blockPos) {
                    aBlock.blockPduId = blockPduId;
                    aBlock.cacheIndex = cacheIndex;
                    aBlock.cachePduId = cachePduId;
                    aBlock.monitorId = monId;
                    aBlock.rcBlock = new Rect(rect);
                    return aBlock;
                }

            }
        }
        // Asking for the index equal to the current size grows the list by exactly one block,
        // whose blockIndex is that old size.
        DSDefines.Block aBlock = GetIndexedBlock(blocks.size());
        if (aBlock != null) {
            aBlock.blockPostion = blockPos;
            aBlock.blockPduId = blockPduId;
            aBlock.cacheIndex = cacheIndex;
            aBlock.cachePduId = cachePduId;
            aBlock.monitorId = monId;
            aBlock.rcBlock = new Rect(rect);
            return aBlock;
        }

        return null;
    }
}
