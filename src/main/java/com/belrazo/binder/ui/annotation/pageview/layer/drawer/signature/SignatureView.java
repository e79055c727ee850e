/*
 * Android view that records finger strokes as timestamped points and renders them as
 * velocity-weighted cubic Bézier segments into an offscreen bitmap, which onDraw copies to the
 * screen. The host forwards touches to onTouchBegin, onTouchMove and onTouchEnd. These feed
 * addPoint, which filters duplicates and calls drawPendingCurves. Each group of four points forms
 * a segment, and its last point starts the next one. At stroke end the pending points are padded
 * to 3k+1 and moved to allPoints, which drives redraw, cropping and persistence through
 * SignatureModel. init must run before save, because save uses the model and the folder set there.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureBezier.MXSignaturePoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureView extends View implements ISignatureView {
	private int strokeColor = Color.BLUE;
	/**
	 * Index in pendingPoints where the next segment starts; it moves by 3 because neighbouring
	 * segments share an end point.
	 */
	private int segmentStart = 0;

	/**
	 * allPoints holds finished strokes; pendingPoints holds the stroke being drawn.
	 */
	private ArrayList<MXSignaturePoint> allPoints = new ArrayList<SignatureBezier.MXSignaturePoint>();
	private ArrayList<MXSignaturePoint> pendingPoints = new ArrayList<SignatureBezier.MXSignaturePoint>();

	private float strokeWidth = 15f;
	/**
	 * Field initialisers run before the constructor body, so this is clampWidth(15) = 15, not the
	 * later base width of 5. lastWidth and lastVelocity are never reset between strokes, so each
	 * stroke starts from the previous stroke's values.
	 */
	private float lastWidth = clampWidth(strokeWidth);
	private float lastVelocity = 3f;

	private Paint paint;
	private Bitmap bitmap;
	private Canvas canvas;
	
	private float lastX;
	private float lastY;

	private SignatureModel model;
	private String folderPath;

	public SignatureView(Context context) {
		this(context, null);
	}

	public SignatureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SignatureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFocusable(true);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		lastY = Float.NaN;
		lastX = Float.NaN;
		
		// Base width that the velocity is divided by; the 15 given to the paint above is replaced
		// for every plotted dot.
		strokeWidth = 5;
	}

	public int getStrokeColor() {
		return this.strokeColor;
	}

	public void setStrokeColor(int color) {
		this.strokeColor = color;
		redraw();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		redraw();
	}

	public float getStrokeWidth() {
		return this.strokeWidth;
	}

	public ArrayList<MXSignaturePoint> getAllPoints() {
		return this.allPoints;
	}

	/**
	 * The end flag is read from the point itself before addPoint, so a stroke boundary still
	 * flushes pending points into allPoints even when addPoint drops that point as a duplicate.
	 */
	public void initWithPoints(ArrayList<MXSignaturePoint> points) {
		for (MXSignaturePoint p : points) {
			boolean isEndPoint = p.isEndPoint();
			addPoint(p);
			if(isEndPoint) {
				this.allPoints.addAll(this.pendingPoints);
				this.pendingPoints.clear();
				segmentStart = 0;
			}
		}
	}

	public void clear() {
		// Does nothing until the first curve has created the bitmap, so before layout the point
		// lists stay filled.
		if (this.canvas != null) {
			allPoints.clear();
			pendingPoints.clear();
			this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			dirty = true;
			this.invalidate();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (this.bitmap != null) {
			// Frees the pixels and drops the canvas; the next drawCurve makes a fresh bitmap, and
			// until then onDraw rebuilds it from allPoints.
			this.bitmap.recycle();
			this.bitmap = null;
			this.canvas = null;
		}
		super.onDetachedFromWindow();
	}

	public Bitmap getSignatureBitmap() {
		if (bitmap != null) {
			RectF validRect = getValidRect();
			if(validRect != null && !validRect.isEmpty()) {
				return Bitmap.createBitmap(bitmap, (int)validRect.left, (int)validRect.top, (int)validRect.width(), (int)validRect.height());
			}
		}
		return null;
	}

	/**
	 * Bounding box of all points, widened by a 10 px margin and clamped to the view. On a 300×200
	 * view, points with x 50..120 and y 30..80 give (40,20,130,90).
	 */
	private RectF getValidRect() {
		if(allPoints.size() == 0) {
			return null;
		}
		float minX = getWidth();
		float maxX = 0;
		float minY = getHeight();
		float maxY = 0;
		for (MXSignaturePoint p : allPoints) {
			if(minX > p.x) {
				minX = p.x;
			}
			if(maxX < p.x) {
				maxX = p.x;
			}
			if(minY > p.y) {
				minY = p.y;
			}
			if(maxY < p.y) {
				maxY = p.y;
			}
		}
		minX -= 10;
		maxX += 10;
		minY -= 10;
		maxY += 10;
		if(minX < 0) {
			minX = 0;
		}
		if(maxX > getWidth()) {
			maxX = getWidth();
		}
		if(minY < 0) {
			minY = 0;
		}
		if(maxY > getHeight()) {
			maxY = getHeight();
		}
		return new RectF(minX, minY, maxX, maxY);
	}

	private void redraw() {
		// A copy is taken because clear empties allPoints. clear returns early when there is no
		// canvas, hence the explicit clear on the next lines. Points are then replayed stroke by
		// stroke with the current color and width.
		ArrayList<MXSignaturePoint> points = new ArrayList<SignatureBezier.MXSignaturePoint>();
		points.addAll(allPoints);

		clear();
		allPoints.clear();

		for (MXSignaturePoint p : points) {
			boolean isEndPoint = p.isEndPoint();
			addPoint(p);
			if(isEndPoint) {
				this.allPoints.addAll(this.pendingPoints);
				this.pendingPoints.clear();
				segmentStart = 0;
			}
		}
	}

	private void drawPendingCurves() {
		// Draws one segment when four points are available from segmentStart. With 7 pending
		// points: segmentStart 0 draws 0..3, then 3 draws 3..6, then 6+4 > 7 waits for more
		// points.
		if (pendingPoints.size() >= 4 && segmentStart + 4 <= pendingPoints.size()) {
			MXSignaturePoint startPoint = pendingPoints.get(segmentStart);
			MXSignaturePoint controlPoint1 = pendingPoints.get(segmentStart+1);
			MXSignaturePoint controlPoint2 = pendingPoints.get(segmentStart+2);
			MXSignaturePoint endPoint = pendingPoints.get(segmentStart+3);

			SignatureBezier bezier = new SignatureBezier(startPoint, controlPoint1, controlPoint2, endPoint);
			bezier.setColor(this.strokeColor);
			// Velocity is averaged half and half with the previous one. Width falls as speed
			// rises: with base 5, a velocity of 0.5 gives 10, and 0.1 gives 50, clamped to 20.
			float velocity = 0.5f * endPoint.velocityFrom(startPoint) + 0.5f * lastVelocity;
			float width = strokeWidth / velocity;
			width = clampWidth(width);

			drawCurve(bezier, lastWidth, width);
			this.invalidate();

			lastWidth = width;
			lastVelocity = velocity;
			segmentStart += 3;
			dirty = false;
		} else if (pendingPoints.size() > 0) {
			MXSignaturePoint startPoint = pendingPoints.get(0);
			MXSignaturePoint endPoint = pendingPoints.get(0);
			MXSignaturePoint controlPoint1 = startPoint;
			MXSignaturePoint controlPoint2 = endPoint;

			SignatureBezier bezier = new SignatureBezier(startPoint, controlPoint1, controlPoint2, endPoint);
			float velocity = endPoint.velocityFrom(startPoint);
			float width = strokeWidth / velocity;
			width = clampWidth(width);

			drawCurve(bezier, lastWidth, width);
			this.invalidate();
		}
	}

	private void drawCurve(SignatureBezier curve, float lastWidth, float newWidth) {
		// Before layout nothing is drawn, though the points stay recorded; onDraw replays them
		// later.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}

		if (bitmap == null) {
			// The bitmap is created lazily at the view's size at that moment.
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}

		curve.draw(canvas, paint, lastWidth, newWidth);
	}

	private void addPoint(MXSignaturePoint newPoint) {
		if (pendingPoints.size() > 0) {
			MXSignaturePoint endPoint = pendingPoints.get(pendingPoints.size() - 1);
			// A point is kept only if both its position and its timestamp differ from the last
			// one, which keeps velocityFrom away from a zero time gap.
			if ((endPoint.x != newPoint.x || endPoint.y != newPoint.y)
					&& endPoint.time != newPoint.time) {
				pendingPoints.add(newPoint);
			}
		} else {
			pendingPoints.add(newPoint);
		}
		drawPendingCurves();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (this.bitmap != null) {
			canvas.drawBitmap(this.bitmap, 0, 0, null);
		} else if (allPoints.size() > 0) {
			redraw();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes whatever the mode, so wrap_content fills all the space offered.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	boolean dirty;

	public boolean onTouchBegin(MotionEvent event) {
		Log.d("MXSignatureView", "onTouchBegin totalPoints=" + this.pendingPoints.size());
		lastX = event.getX();
		lastY = event.getY();
		addPoint(new MXSignaturePoint(lastX, lastY, event.getEventTime(), true, false));
		// Stops the parent from intercepting the gesture, for example to scroll, while a stroke is
		// drawn.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	public boolean onTouchMove(MotionEvent event) {
		drawPendingCurves();
		// Batched historical samples are added oldest first before the current position, giving
		// denser curves.
		for (int historyIndex = 0; historyIndex < event.getHistorySize(); historyIndex++) {
			addPoint(new MXSignaturePoint(event.getHistoricalX(historyIndex), event.getHistoricalY(historyIndex), event.getHistoricalEventTime(historyIndex), false, false));
		}
		addPoint(new MXSignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, false));
		return true;
	}

	public boolean onTouchEnd(MotionEvent event) {
		int totalPoints = this.pendingPoints.size();
		// Rounds the count up to the form 3k+1 so the stroke ends on a full segment. 9 points give
		// 3 groups, 10 expected, 1 missing; 10 points need no padding; a single point is padded to
		// 4.
		int pointGroups = (totalPoints - 1) / 3;
		if(totalPoints > pointGroups * 3 + 1) {
			pointGroups++;
		}
		int expectedPoints = pointGroups * 3 + 1;
		if(totalPoints == 1) {
			expectedPoints = 4;
		}
		int missedPoints = expectedPoints - this.pendingPoints.size();
		Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missedPoints + " expectedPoints=" + expectedPoints);
		if(missedPoints == 0) {
			MXSignaturePoint endPoint = this.pendingPoints.get(totalPoints-1);
			endPoint.setEndPoint();
		} else {
			// Pad the stroke so it ends on a complete cubic segment
			for(int i = 0; i < missedPoints; i++){
				boolean isEnd = (i == (missedPoints - 1));
				// Each padding point is shifted by 1 px and 1 ms so the duplicate filter in
				// addPoint keeps it; the last one carries the end flag that replays use as the
				// stroke boundary.
				addPoint(new MXSignaturePoint(event.getX() + i + 1, event.getY() + i + 1, event.getEventTime() + i + 1, false, isEnd));
			}
		}
		lastY = 0;
		lastX = 0;
		// Moves the finished stroke into allPoints and resets the segment index for the next
		// stroke.
		this.allPoints.addAll(this.pendingPoints);
		this.pendingPoints.clear();
		segmentStart = 0;
		this.getParent().requestDisallowInterceptTouchEvent(false);
		return true;
	}

	/**
	 * Keeps widths between 1 and 20 pixels.
	 */
	private float clampWidth(float width) {
		if (width > 20) {
			width = 20;
		}
		if (width < 1) {
			width = 1;
		}
		return width;
	}

	@Override
	public void save() {
		// The width is truncated to int for storage. The cropped bitmap goes to a PNG named after
		// the current time in milliseconds, and is then copied to the model's per-user image file.
		model.savePoints(getAllPoints(), getStrokeColor(), (int) getStrokeWidth());
		Bitmap bmpRet = getSignatureBitmap();
		if (bmpRet != null) {
			String fileName = folderPath + String.valueOf(System.currentTimeMillis()) + ".png";
			File fSignature = new File(fileName);
			try {
				if (!fSignature.exists())
					fSignature.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}

			try {
				bmpRet.compress(Bitmap.CompressFormat.PNG,
						100, new FileOutputStream(fSignature));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			if (!bmpRet.isRecycled()) {
				bmpRet.recycle();
			}
			model.saveSignatureImage(fileName);
		}
	}

	@Override
	public void init(String folderPath, String userId) {
		this.folderPath = folderPath;
		model = new SignatureModel(folderPath, userId);
		// A stored width of 0 means there is no saved style, so the defaults are kept. Each setter
		// calls redraw, which has nothing to draw yet.
		if(model.getStrokeWidth() != 0) {
			setStrokeWidth(model.getStrokeWidth());
			setStrokeColor(model.getStrokeColor());
		}
		// Replays the stored points so the saved signature shows again.
		initWithPoints(model.getPoints());
	}

	public String getSignatureImageFile() {
		return model.getSignatureImageFile();
	}
}
