/*
 * Draws an upload button as a ring that fills the view width. A thicker progress arc runs inside
 * the ring while uploading, a status icon sits in the centre and a caption runs along the bottom
 * edge. setStatus chooses the caption and decodes a fresh icon for each of the three upload
 * states, and setProgress and setMax drive the arc. setStatus and setProgress request a redraw
 * through postInvalidate. The caption is drawn only after setStatus has set it, because the
 * constructor leaves it null.
 */
package com.alritro.nest.market.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.park.R;

/**
 * <p>自定义圆形进度条(上传)</p>
 * <br>
 */
public class RoundProgressBarForUpload extends View {

    /** 进度条线宽度.,获取布局中相应的值代替 */
    private float roundWidth;
    /** 进度条线颜色 */
    private int roundColor;
    /** 进度颜色 */
    private int progressColor;
    /** 进度中心文字. */
    private String mText;
    /** <br>-|中心按钮. */
    private Bitmap mBitmap;
    /**按钮和圆间距.*/
    private final int margin = 5;

    /** 中心文字大小.,获取布局中相应的值代替 */
    private float tvSize = 20;
    /** 文字笔画宽度 */
    private float tvWidth = 0;
    /**中间进度百分比*/
    private int progress;
    /**最大进度*/
    private int max;

    /**进度条状态. */
    private ProgressStatus mStatus = ProgressStatus.UPLOAD;
    
    /**画笔.*/
    private Paint mPaint = new Paint();
    
    /**
     * Only UPLOADING draws the progress arc; UPLOAD and UPLOAD_GO_ON show only the ring, icon and
     * caption.
     */
    public enum ProgressStatus {
        UPLOAD,UPLOADING,UPLOAD_GO_ON
    } ;
    public RoundProgressBarForUpload(Context context) {
        this(context, null);
    }

    public RoundProgressBarForUpload(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBarForUpload(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attributes are read by index from the RoundProgressBar styleable array. Colours default
        // to blue, progress to 0 and max to 100.
        this.roundColor = mTypedArray.getColor(0, Color.BLUE);
        this.progressColor = mTypedArray.getColor(1, Color.BLUE);
        this.progress = mTypedArray.getInteger(6, 0);
        // 最大进度
        this.max = mTypedArray.getInteger(5, 100);

        // The default ring width here is 2.
        this.roundWidth = mTypedArray.getDimension(2, 2);
        // 进度条中文字大小
        this.tvSize = mTypedArray.getDimension(4, 10);

        mTypedArray.recycle();
        // Only the icon is set up front, matching the default UPLOAD status. mText stays null
        // until setStatus runs, and paintText skips a null caption.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_document_upload_prepare);
    }

    /**
     * Height ignores heightMeasureSpec and is the width plus tvSize plus margin. An AT_MOST width
     * becomes 50 pixels, so with tvSize 10 the view measures 50 by 65.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
        int mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);

        int mDefaultSize = 50;
        if (mMeasureMode == MeasureSpec.AT_MOST) {
            mMeasureWidth = mDefaultSize;
        }
        // 高度等于宽度+文字高度
        int mHeightSize = (int) (mMeasureWidth + tvSize +  margin);
        setMeasuredDimension(mMeasureWidth, mHeightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is center minus half the stroke, so the ring's outer edge touches the view's
        // sides. Width 50 and roundWidth 2 give center 25 and radius 24.
        int center = getWidth() / 2; // 获取圆心的x坐标

        // 圆半径
        int radius = (int) (center - roundWidth / 2);
        mPaint.setColor(roundColor); // 设置圆环的颜色
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        mPaint.setAntiAlias(true); // 消除锯齿
        // 画圆
        canvas.drawCircle(center, center, radius, mPaint);
        // paintProgress doubles the stroke width on the shared paint. paintText then sets it to
        // tvWidth, and the next onDraw restores roundWidth at its start.
        switch (mStatus){
	        case UPLOADING:
	            paintProgress(canvas, center, radius);
	        	break;
	        case UPLOAD:
	        case UPLOAD_GO_ON:
	        default:
	        	break;
        }
        // paintText does not change the style, so the caption is drawn with the stroke style set
        // above and a stroke width of tvWidth.
        paintText(canvas, mText);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(progressColor);
        // The icon fills a square reaching half the radius from the centre: radius 24 gives 12, so
        // it spans 13 to 37.
        RectF mOval = new RectF(center - radius / 2, center - radius / 2, center + radius / 2, center + radius / 2);

        canvas.drawBitmap(mBitmap, null, mOval, mPaint);
    }

    /**
     * 画底部文字.
     * 
     * @param canvas 画布
     * @param authorText 文字
     */
    private void paintText(final Canvas canvas, final String authorText) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(tvSize);
        mPaint.setStrokeWidth(tvWidth);

        if(authorText != null) {
        	// The baseline sits margin pixels above the bottom. A height of 65 puts it at 60,
        	// below the ring's lowest edge at about 50.
        	canvas.drawText(authorText, getWidth() / 2, getHeight() - margin, mPaint);
        }
    }

    /**
     * 画进度条.
     * 
     * @param canvas 画布
     * @param center 圆心
     * @param radius 半径
     */
    private void paintProgress(final Canvas canvas, final int center, final int radius) {
        // The bounds are inset by roundWidth and the stroke is twice roundWidth, so the arc forms
        // a band on the inner side of the ring. With radius 24 and width 2, the arc is centred on
        // radius 22 and covers 20 to 24.
        RectF oval = new RectF(center - radius + roundWidth * 1, center - radius + roundWidth * 1, center + radius - roundWidth * 1,
            center + radius - roundWidth * 1);
        mPaint.setStrokeWidth(roundWidth * 2); // 设置圆环的宽度

        mPaint.setColor(progressColor); // 设置进度的颜色
        // A max of 0 or less draws a zero sweep instead of dividing by it. Otherwise the sweep
        // starts at the top and covers 360*progress/max degrees, truncated.
        if (max <= 0) {
            canvas.drawArc(oval, 270, 0, false, mPaint);
        } else {
            // 根据进度画圆弧
            canvas.drawArc(oval, 270, (int) (360 * (progress * 1.0 / max)), false, mPaint);
        }
    }

    /**
     * .获取进度条线的宽度
     */
    public float getRoundWidth() {
        return roundWidth;
    }

    /**
     * .设置进度条线的宽度
     */
    public void setRoundWidth(final float roundWidth) {
        // No redraw is requested; the new width shows on the next onDraw.
        this.roundWidth = roundWidth;
    }

    /**
     * .获取进度条线的颜色
     */
    public int getRoundColor() {
        return roundColor;
    }

    /**
     * .设置进度条线的颜色
     */
    public void setRoundColor(final int roundColor) {
        // No redraw is requested; the new colour shows on the next onDraw.
        this.roundColor = roundColor;
    }

    /**
     * .获取进度条进度的颜色
     */
    public int getProgressColor() {
        return progressColor;
    }

    /**
     * .设置进度条进度的颜色.
     */
    public void setProgressColor(final int progressColor) {
        // No redraw is requested; the new colour shows on the next onDraw.
        this.progressColor = progressColor;
    }
    /**
     * 设置状态.
     * 
     * @param status {@link ProgressStatus}
     */
    public void setStatus(final ProgressStatus status) {

        // Each call decodes a new Bitmap from the resources instead of using a cache. A null
        // status throws NullPointerException at the switch after it has been stored.
        mStatus = status;
        switch (mStatus) {
	        case UPLOADING:
	            mText = getResources().getString(R.string.button_uploadind);
	            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_document_upload_loading);
	        	break;
	        case UPLOAD:
	            // UPLOAD uses a literal caption rather than a string resource.
	            mText = "等待中";
	            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_document_upload_prepare);
	        	break;
	        case UPLOAD_GO_ON:
	            // UPLOAD_GO_ON reuses the download-continue caption string.
	            mText = getResources().getString(R.string.button_download_continue);
	            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_document_upload_continue);
	        	break;
	        default:
	            mText = "等待中";
	            mBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_document_upload_prepare);
	        	break;
        }
        postInvalidate();
    }

    /**
     * .获取进度条进度的状态
     */
    public ProgressStatus getStatus() {
        return mStatus;
    }

    /**
     * .获取进度值.
     * 
     * @return 当前进度
     */
    public int getProgress() {
        return progress;
    }

    /**
     * .设置进度.
     * 刷新界面调用postInvalidate()能在非UI线程刷新
     * 
     * @param progress 进度。
     */
    public void setProgress(int progress) {
        // A negative value is only logged; it is still stored below.
        if (progress < 0) {
            NSMeapLogger.e("IllegalArgumentException(progress not less than 0)");
        }
        // Values above max are clamped to max, so the arc never sweeps past a full circle.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    /**
     * .获取进度最大值.
     * 
     * @return 最大值.
     */
    public int getMax() {
        return max;
    }

    /**
     * .设置最大进度。
     * 
     * @param max 设置最大进度
     */
    public void setMax(final int max) {
        // A negative max is logged but still stored, after which paintProgress draws an empty arc.
        // No redraw is requested and progress is not re-clamped.
        if (max < 0) {
            NSMeapLogger.e("IllegalArgumentException(max not less than 0)");
        }
        this.max = max;
    }
}
