package com.belrazo.binder.dsjava;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.Arrays;

/**
 * Holds one monitor's pixels as a row-major ARGB int array whose width is rcMonitor.width(), so
 * pixel (x, y) is at y * width + x.
 */
public class CMonitorData {

	final int backgroundColor = 0xFF585F61;
	public DSDefines.MX_MONITOR m_Monitor;
	private int[] screenBuffer;

	public CMonitorData(DSDefines.MX_MONITOR mon) {
		m_Monitor = mon;
		// One int per pixel, e.g. a 1280x800 monitor needs 1,024,000 ints.
		int bufSize = m_Monitor.rcMonitor.width() * m_Monitor.rcMonitor.height();
		screenBuffer = null;
		try {
			screenBuffer = new int[bufSize];
		} catch (Exception e) {
			System.gc();
		}
		// Starts every pixel at the opaque background colour until screen data arrives.
		Arrays.fill(screenBuffer, backgroundColor);
	}

	public void update(DSDefines.MX_MONITOR mon) {
		// Keeps a copy of mon, so later changes to the caller's object do not move this monitor.
		// The buffer grows when the new monitor needs more pixels than it holds.
		m_Monitor = new DSDefines.MX_MONITOR(mon);
		int bufSize = m_Monitor.rcMonitor.width() * m_Monitor.rcMonitor.height();
		if (screenBuffer == null || screenBuffer.length < bufSize) {
			screenBuffer = new int[bufSize];
		}

		// Clears to background, so pixels from the previous layout do not show through.
		Arrays.fill(screenBuffer, backgroundColor);
	}
	
	/**
	 * release memory
	 */
	public void releaseScreenData() {
		screenBuffer = null;
		System.gc();
	}

	/**
	 * outside method: get screen data
	 */
	public int[] GetScreenDataAsInt() {
		// Returns the live buffer, not a copy; writes by the caller change this monitor's pixels.
		// It is null after releaseScreenData().
		return screenBuffer;
	}

	/**
	 * outside method: Coordinate conversion(Screen to Monitor)
	 */
	public boolean ScreenToMonitor(Rect rc) {
		// Adds the monitor origin. Despite the name, this maps monitor-relative to screen
		// coordinates; it is the inverse of the Point overload.
		rc.offset(m_Monitor.rcMonitor.left, m_Monitor.rcMonitor.top);
		return true;
	}

	/**
	 * outside method: Coordinate conversion(Screen to Monitor)
	 */
	public boolean ScreenToMonitor(Point pt) {
		// Subtracts the monitor origin, e.g. (300, 50) on a monitor at left 200, top 0 becomes
		// (100, 50).
		pt.x -= m_Monitor.rcMonitor.left;
		pt.y -= m_Monitor.rcMonitor.top;
		return true;
	}

	/**
	 * outside method: Coordinate conversion(Monitor to Screen)
	 */
	public boolean MonitorToScreen(Point pt) {
		pt.x += m_Monitor.rcMonitor.left;
		pt.y += m_Monitor.rcMonitor.top;
		return true;
	}
	
	/**
	 * outside method: Coordinate conversion(Monitor to Screen)
	 */
	public boolean MonitorToScreen(Rect rc) {
		// Subtracts the monitor origin, the inverse of the Point overload's direction.
		rc.offset(-m_Monitor.rcMonitor.left, -m_Monitor.rcMonitor.top);
		return true;
	}

	/**
	 * outside method: update screen data
	 */
	public boolean UpdateScreenData(DSDefines.DSKE_DU_SCREENDATA screenData) {
		boolean res = false;

		if (screenData == null) {
			Log.w("CMonitorData", "UpdateScreenData screenData is NULL");
		} else if (screenData.bitmap == null) {
			Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is NULL");
		} else {
			int width = screenData.bitmap.getWidth();
			int height = screenData.bitmap.getHeight();

			// The buffer only grows. A smaller bitmap reuses the larger array and leaves its tail
			// untouched.
			if (screenBuffer == null || screenBuffer.length < width * height) {
				screenBuffer = new int[width * height];
			}

			// A recycled bitmap cannot be read, so the call reports false and keeps the old
			// pixels.
			if (!screenData.bitmap.isRecycled()) {
				screenData.bitmap.getPixels(screenBuffer, 0, width, 0, 0, width, height);
				res = true;
			} else {
				Log.w("CMonitorData", "UpdateScreenData screenData.bmpScreen is recycled");
			}
		}

		return res;
	}

	/**
	 * outside method: update part of screen data
	 * @param pBlockData Screen partial data
	 * @param lpBlockRect Screen partial data area
	 */
	public boolean UpdateBlockData(int[] pBlockData, Rect lpBlockRect) {
		boolean res = false;

		if(pBlockData != null) {
			// Copies the block into the monitor buffer. Blocks are always 32-bit, one int per
			// pixel.
			int nLen = ConvertBuffer2RECT(pBlockData, lpBlockRect, screenBuffer, m_Monitor.rcMonitor, 32);
			res = (nLen > 0);
		}

		return res;
	}

	/**
	 * Copies a packed block (rows of lprc.width() ints) into a row-major screen buffer. Returns
	 * the number of ints copied, or 0 when nothing is copied.
	 */
	public int ConvertBuffer2RECT(int[] pBuffer, Rect lprc, int[] pScreenData, Rect lpScreenRect, int clrBits) {
		if(pBuffer == null || lprc == null || pScreenData == null || lpScreenRect == null) {
			return 0;
		}

		if(clrBits != 32) {
			return 0;
		}

		int nScreenCX = lpScreenRect.width();
		int nScreenCY = lpScreenRect.height();
		int nWidth1 = nScreenCX;
		int nRectCX = lprc.width();
		int nRectCY = lprc.height();
		int nWidth2 = nRectCX;

		int nRetLen = 0;
		// Only the bottom and left edges are checked. A block with bottom 600 on a screen 600 tall
		// is accepted, and one with bottom 601 is rejected.
		if(lprc.bottom <= nScreenCY && lprc.left < nScreenCX) {
			int[] pSrcData = pBuffer;
			int srcIndex = 0;

			int[] pDstData = pScreenData;
			// Destination start, e.g. top 128, left 256 on a 1280-wide screen gives 128 * 1280 +
			// 256 = 164096.
			int dstIndex = lprc.top * nWidth1 + lprc.left;

			int nCopyLen = nWidth2;

			for(int rowIndex = lprc.top; rowIndex < lprc.bottom; rowIndex++) {
				System.arraycopy(pSrcData, srcIndex, pDstData, dstIndex, nCopyLen);
				srcIndex += nCopyLen;
				// The source advances by the block width and the destination by the screen width,
				// because the block rows are packed back to back.
				dstIndex += nWidth1;
			}
			// Block area, e.g. 128 x 128 = 16384 ints.
			nRetLen = nWidth2 * nRectCY;
		}

		return nRetLen;
	}

}
