/*
 * Draws one cubic Bézier segment as a row of points on a Canvas, with the stroke width easing from
 * a start width to an end width. The nested point type carries coordinates, a timestamp and stroke
 * begin/end flags, and supplies the distance and velocity that the view uses to choose widths.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.graphics.Canvas;
import android.graphics.Paint;

public class SignatureBezier {

	private int sampleCount;

	private MXSignaturePoint startPoint;
	private MXSignaturePoint controlPointOne;
	private MXSignaturePoint controlPointTwo;
	private MXSignaturePoint endPoint;
	private int color;

	public SignatureBezier(MXSignaturePoint startPoint, MXSignaturePoint controlPointOne, MXSignaturePoint controlPointTwo, MXSignaturePoint endPoint) {
		this.startPoint = startPoint;
		this.controlPointOne = controlPointOne;
		this.controlPointTwo = controlPointTwo;
		this.endPoint = endPoint;

		// The sample count is the length of the control polygon in pixels, truncated: for
		// (0,0),(3,4),(3,4),(6,8) it is 5+0+5 = 10 dots; if all four points coincide it is 0 and
		// draw plots nothing.
		this.sampleCount = (int) (startPoint.distanceTo(controlPointOne) + controlPointOne.distanceTo(controlPointTwo) + controlPointTwo.distanceTo(endPoint));
	}

	public void draw(Canvas canvas, Paint paint, float startWidth, float endWidth) {
		// The Paint is shared with the caller, so its width is put back afterwards; its color is
		// left set to this curve's color.
		float originalWidth = paint.getStrokeWidth();
		float widthDelta = endWidth - startWidth;

		for (int i = 0; i < sampleCount; i++) {
			// t runs from 0 up to (n-1)/n, so the end point itself is not plotted; the next
			// segment starts at that point.
			float t = (float) i / (float) sampleCount;
			float tt = t * t;
			float ttt = tt * t;
			float u = 1f - t;
			float uu = u * u;
			float uuu = uu * u;

			// Calculate point on the bezier curve
			float x = uuu * startPoint.x;
			x += 3 * uu * t * getControlPointOne().x;
			x += 3 * u * tt * getControlPointTwo().x;
			x += ttt * endPoint.x;

			float y = uuu * startPoint.y;
			y += 3 * uu * t * getControlPointOne().y;
			y += 3 * u * tt * getControlPointTwo().y;
			y += ttt * endPoint.y;

			// Apply the interpolated width and draw it
			paint.setColor(getColor());
			// Width follows t cubed, so it stays close to startWidth for most of the segment: at t
			// = 0.5 it is start + 0.125 × delta.
			paint.setStrokeWidth(startWidth + ttt * widthDelta);
			canvas.drawPoint(x, y, paint);
		}

		// Restore the original width
		paint.setStrokeWidth(originalWidth);
	}

	/**
	 * A sampled touch point: position in view pixels, event time, and flags marking the first and
	 * last point of a stroke.
	 */
	public static class MXSignaturePoint {
		public float x;
		public float y;
		public long time;
		private boolean endFlag = false;
		private boolean beginFlag = false;
		
		public void setBeginPoint() {
			beginFlag = true;
		}
		
		public boolean isBeginPoint() {
			return beginFlag;
		}
		
		public void setEndPoint() {
			endFlag = true;
		}
		
		public boolean isEndPoint() {
			return endFlag;
		}

		public MXSignaturePoint(float x, float y, long time, boolean isBegin, boolean isEnd) {
			this.x = x;
			this.y = y;
			this.time = time;
			this.beginFlag = isBegin;
			this.endFlag = isEnd;
			if(endFlag){
				this.endFlag = true;
			}
		}

		protected float distanceTo(MXSignaturePoint point) {
			float dx = x - point.x;
			float dy = y - point.y;
			return (float) Math.sqrt(dx * dx + dy * dy);
		}

		public float velocityFrom(MXSignaturePoint start) {
			// Gives pixels per time unit; with MotionEvent times that is pixels per millisecond.
			// Under float division, equal timestamps give Infinity, or NaN when the points also
			// coincide.
			return this.distanceTo(start) / (time - start.time);
		}
	}

	public int getColor() {
		return color;
	}

	public MXSignaturePoint getControlPointOne() {
		return controlPointOne;
	}

	public MXSignaturePoint getControlPointTwo() {
		return controlPointTwo;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
