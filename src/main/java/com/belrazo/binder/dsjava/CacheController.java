package com.belrazo.binder.dsjava;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds up to 800 caches keyed by the decimal string of cacheIndex. Each cache's time, set by
 * touch(), picks what to evict.
 */
public class CacheController {
	private HashMap<String, DSDefines.Cache> cacheMap = new HashMap<String, DSDefines.Cache>();
	private int cacheCount = 0;

	public CacheController() {}

	public void Reset() {
		// Only the counter is reset. Entries stay in the map, so the map can grow past 800
		// afterwards.
		cacheCount = 0;
	}

	public void AddCacheToHashMap(DSDefines.Cache pCache) {
		DSDefines.Cache cache = null;
		String cacheIndex = String.valueOf(pCache.cacheIndex);
		cache = cacheMap.get(cacheIndex);

		// Replacing an existing index does not change cacheCount.
		if(cache != null) {
			cacheMap.remove(cacheIndex);
			cacheMap.put(cacheIndex, pCache);
		}
		else {
			// After 800 additions, each new index evicts the entry with the smallest time. The
			// count then stays at 800.
			if(cacheCount < 800) {
				cacheCount++;

				cacheMap.put(cacheIndex, pCache);
			}
			else {
				// evict the least recently touched cache
				DSDefines.Cache aTimeoutCache = null;
				Iterator<Map.Entry<String, DSDefines.Cache>> iter = cacheMap.entrySet().iterator();
				while(iter.hasNext()) {
					Map.Entry<String, DSDefines.Cache> e = iter.next();
					DSDefines.Cache candidate = e.getValue();

					if(aTimeoutCache == null || candidate.time < aTimeoutCache.time) {
						aTimeoutCache = candidate;
					}
				}

				if(aTimeoutCache != null) {
					String timeoutCacheIndex = String.valueOf(aTimeoutCache.cacheIndex);

					cacheMap.remove(timeoutCacheIndex);
				}
				cacheMap.put(cacheIndex, pCache);
			}
		}
	}

	/**
	 * cachePduId is not used for the lookup. A hit is touched, so it counts as recently used.
	 */
	public DSDefines.Cache GetCacheByIndexAndPduIdFromMap(int cacheIndex, int cachePduId) {
		DSDefines.Cache cache = null;
		String strCacheIndex = String.valueOf(cacheIndex);

		cache = cacheMap.get(strCacheIndex);
		if(cache == null) {
			cache = null;
		}
		else {
			cache.touch();
		}

		return cache;
	}

	public void touchCacheByIndex(int cacheIndex) {
		DSDefines.Cache aCache = null;
		String strCacheIndex = String.valueOf(cacheIndex);

		aCache = cacheMap.get(strCacheIndex);
		if(aCache != null) {
			aCache.touch();
		}
	}

	/**
	 * Fills bmpByteBuf with the block's pixels as big-endian ints (ByteBuffer's default order) and
	 * returns the MD5 of that whole array. bmpIntBuf gets the same pixels. Both need at least
	 * width * height * 4 bytes / ints per pixel.
	 */
	public byte[] GetBlockMD5(CMonitorData monData, Rect blockRect, byte[] bmpByteBuf, int[] bmpIntBuf) {
		byte[] res = null;

		int nScreenCX = monData.m_Monitor.rcMonitor.width();
		int nScreenCY = monData.m_Monitor.rcMonitor.height();

		// Same edge checks as ConvertBuffer2RECT. A block outside these bounds yields null.
		if(blockRect.left >= nScreenCX || blockRect.bottom > nScreenCY) {
			return res;
		}

		int nMonitorLineBytes = monData.m_Monitor.rcMonitor.width();
		int nBlockLineBytes = blockRect.width();

		int[] scrData = monData.GetScreenDataAsInt();

		ByteBuffer byteBuf = ByteBuffer.wrap(bmpByteBuf);
		int blockStartPos = 0;

		for(int i = blockRect.top; i < blockRect.bottom; i++) {
			int startPos = i * nMonitorLineBytes + blockRect.left;
			// Byte offset of the block row, e.g. row 3 of a 128-wide block starts at 3 * 128 * 4 =
			// 1536.
			blockStartPos = (i - blockRect.top) * nBlockLineBytes * 4;
			ByteBuffer.wrap(bmpByteBuf, blockStartPos, nBlockLineBytes * 4).asIntBuffer().put(scrData, startPos, nBlockLineBytes);
			System.arraycopy(scrData, startPos, bmpIntBuf, blockStartPos >> 2, nBlockLineBytes);
		}

		try {
			// The whole array is hashed, not only the bytes just written. Bytes past the block
			// keep earlier contents and change the digest.
			byteBuf = ByteBuffer.wrap(bmpByteBuf);
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(byteBuf);
			res = digester.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns the cache whose md5 matches, touched. Otherwise it takes a new index (size + 1)
	 * while under 800, or else reuses the oldest entry. That entry is reset by makeResuable() and
	 * given this md5.
	 */
	public DSDefines.Cache getMD5Cache(byte[] md5) {
		DSDefines.Cache aCache = null, aTimeOutCache = aCache;
		Iterator<Map.Entry<String, DSDefines.Cache>> iter = cacheMap.entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry<String, DSDefines.Cache> e = iter.next();
			aCache = e.getValue();

			if(aCache != null && aCache.md5 != null && Arrays.equals(aCache.md5, md5)) {
				aCache.touch();

				return aCache;
			}

			// Tracks the oldest entry in the same pass, so a miss needs no second scan.
			if(aTimeOutCache == null || (aCache != null && aCache.time < aTimeOutCache.time)) {
				aTimeOutCache = aCache;
			}
		}

		aCache = aTimeOutCache;
		if(cacheMap.size() < 800) {
			aCache = getOrCreateCache(cacheMap.size() + 1);
		}

		if(aCache != null) {
			aCache.makeResuable();
			aCache.touch();

			aCache.md5 = md5;
		}

		return aCache;
	}

	/**
	 * Same lookup as the other overload, but new indexes start at size + 20 and a reused cache is
	 * not reset by makeResuable(). fromIndex and toIndex are not read.
	 */
	public DSDefines.Cache getMD5Cache(byte[] md5, int fromIndex, int toIndex) {
		DSDefines.Cache aCache = null, aTimeOutCache = aCache;
		Iterator<Map.Entry<String, DSDefines.Cache>> iter = cacheMap.entrySet().iterator();

		while(iter.hasNext()) {
			Map.Entry<String, DSDefines.Cache> e = iter.next();
			aCache = e.getValue();

			if(aCache != null && aCache.md5 != null && Arrays.equals(aCache.md5, md5)) {
				aCache.touch();

				return aCache;
			}

			if(aTimeOutCache == null || (aCache != null && aCache.time < aTimeOutCache.time)) {
				aTimeOutCache = aCache;
			}
		}

		aCache = aTimeOutCache;
		if(cacheMap.size() < 800) {
			int index = cacheMap.size() + 20;

			aCache = getOrCreateCache(index);
		}

		if(aCache != null) {
			aCache.touch();

			aCache.md5 = md5;
		}

		return aCache;
	}

	/**
	 * Returns the cache at this index, creating and registering it when absent. Adding can evict
	 * the oldest entry once 800 have been added.
	 */
	DSDefines.Cache getOrCreateCache(int cacheIndex) {
		DSDefines.Cache aCache = cacheMap.get(String.valueOf(cacheIndex));

		if(aCache == null) {
			DSDefines.Cache aNewCache = new DSDefines.Cache();

			aNewCache.cacheIndex = cacheIndex;
			this.AddCacheToHashMap(aNewCache);

			aCache = aNewCache;
		}

		return aCache;
	}

}
