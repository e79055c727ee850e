/*
 * Draws a custom button view in one of nine states. The three loading states draw a ring, a
 * progress arc starting at the top, a centred icon and a caption below the ring. Every other state
 * draws a rounded rectangle with the caption centred in it. setStatus picks the caption and
 * fetches the icon from the shared RoundProgressBarUtil cache, while setProgress and setMax feed
 * the arc. One Paint object is reused for every shape, so each drawing step sets the style, colour
 * and width it needs before it draws.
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
 * <p>
 * 自定义圆形进度条(注册|升级|下载|打开|安装)
 * </p><br>
 */
public class RoundProgressBar extends View {

    /** 进度条线宽度. ,获取布局中相应的值代替 */
    private float roundWidth;
    /** 进度条线颜色 */
    private int roundColor;
    /** 进度颜色 */
    private int progressColor;
    /** 进度中心文字 */
    private String mText;
    /** <br>-|中心按钮. */
    private Bitmap mBitmap;
    /** 按钮和圆间距. */
    private final int margin = 5;

    /** 中心文字大小.获取布局中相应的值代替 */
    private float tvSize = 20;
    /** 文字笔画宽度 */
    private float tvWidth = 2;
    /** 中间进度百分比 */
    private int progress;
    /** 最大进度 */
    private int max;

    /** 进度条状态. */
    private ProgressStatus mStatus = ProgressStatus.DOWN;

    /** 画笔. */
    private Paint mPaint = new Paint();

    /** <br> 注册 */
    public final static int STATUS_REGISTER = 1;

    /**
     * States accepted by setStatus. Only DOWN_CONTINUE, DOWN_LOADING and UPDATE_LOADING draw the
     * ring and arc; the others draw the rectangle button.
     */
    public enum ProgressStatus {
        /** 注册 */
        REGISTER,
        /** 升级提示 */
        UPDATE,
        /** 打开 */
        OPEN,
        /** 下载 */
        DOWN,
        /** 安装 */
        INSTALL,
        /** 下载继续 */
        DOWN_CONTINUE,
        /** 下载等待 */
        DOWN_LOADING,
        /** 更新中 */
        UPDATE_LOADING,
        /**卸载中*/
        UNINSTALL;
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 获取自定义属性和默认值
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attributes are read by their index in the RoundProgressBar styleable array. When a value
        // is absent, the colours fall back to blue, progress to 0, max to 100, ring width to 5 and
        // text size to 10.
        this.roundColor = typeArray.getColor(0, Color.BLUE);
        this.progressColor = typeArray.getColor(1, Color.BLUE);
        this.progress = typeArray.getInteger(6, 0);
        // 最大进度
        this.max = typeArray.getInteger(5, 100);
        // 线宽
        this.roundWidth = typeArray.getDimension(2, 5);
        // 进度条中文字大小
        this.tvSize = typeArray.getDimension(4, 10);
        // The TypedArray is recycled only after every value has been read; nothing can be read
        // from it afterwards.
        typeArray.recycle();

        // Starts with the icon and caption that match the default DOWN status. This icon is
        // decoded directly rather than taken from RoundProgressBarUtil, and the first setStatus
        // call replaces it with the cached one.
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_button_down);
        mText = getResources().getString(R.string.button_download);
    }

    /**
     * Height ignores heightMeasureSpec and is the width plus tvSize plus margin, which leaves room
     * for the caption under the ring. An AT_MOST width becomes 60 pixels, so with tvSize 10 the
     * view measures 60 by 75.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

        int defaultSize = 60;
        if (measureMode == MeasureSpec.AT_MOST) {
            measureWidth = defaultSize;
        }
        // 高度等于宽度+文字高度
        int heightSize = (int) (measureWidth + tvSize + margin);
        setMeasuredDimension(measureWidth, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /** 设置圆环画笔. */
        mPaint.setColor(roundColor);
        // Stroke style and roundWidth are set here for the ring. The rectangle branch below keeps
        // them, so the rounded rectangle is drawn as an outline of that width.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setAntiAlias(true); // 消除锯齿

        /** 下载继续.下载等待.更新中的情况下画圆. */
        if (mStatus == ProgressStatus.UPDATE_LOADING || mStatus == ProgressStatus.DOWN_CONTINUE
                || mStatus == ProgressStatus.DOWN_LOADING) {
            // The ring is centred at (width/2, width/2), so it sits at the top of the view with
            // the caption beneath it. For a 60-pixel width, center is 30 and the radius is 30*2/3
            // - 5/2 = 17.5, truncated to 17.
            int center = getWidth() / 2; // 获取圆心的x坐标

            // 圆半径
            int radius = (int) (center *2/ 3- roundWidth / 2);
            // 画圆
            canvas.drawCircle(center, center, radius, mPaint);
            // Only loading states reach this switch, so paintProgress runs on every pass through
            // this branch.
            switch (mStatus) {
                case DOWN_CONTINUE:
                case DOWN_LOADING:
                case UPDATE_LOADING:
                    paintProgress(canvas, center, radius);
                    break;
                case DOWN:
                case INSTALL:
                case OPEN:
                case REGISTER:
                case UPDATE:
                case UNINSTALL:
                    break;
            }
            // The caption starts at the ring's outer edge. With center 30, radius 17 and width 5
            // that point is 52, and paintText puts the baseline at 52 + 5 + 10 = 67, inside the
            // 75-pixel height from onMeasure.
            paintText(canvas, mText, center + radius + (int) roundWidth);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(progressColor);
            // The icon is scaled into a square reaching half the radius from the centre: radius 17
            // gives 17/2 = 8, so the square runs from 22 to 38.
            RectF oval = new RectF(center - radius / 2, center - radius / 2, center + radius / 2, center + radius / 2);

            // A null source rectangle draws the whole bitmap, scaled to fit the square.
            canvas.drawBitmap(mBitmap, null, oval, mPaint);
        } else {
            mPaint.setColor(progressColor);

            // The rectangle spans the width less margin on each side, and height/2 plus or minus
            // height/5 vertically. A height of 75 gives 37 - 15 = 22 to 37 + 15 = 52 in integer
            // division.
            float left = margin;
            float top = getHeight() / 2 - getHeight() / 5;
            float right = getWidth() - margin;
            float bottom = getHeight() / 2 + getHeight() / 5;
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, 5, 5, mPaint);

            // The caption is drawn after the rectangle so that it sits on top of it.
            paintOpenText(canvas, mText);
        }
    }

    /**
     * 画中间文字.
     * 
     * @param canvas
     *            画布
     * @param text
     *            文字
     * @param radis
     *            文字上方的起始点
     */
    private void paintText(final Canvas canvas, final String text, final int radis) {
        // Fill style, text size and stroke width are set each time because onDraw left the shared
        // paint set up for the ring. The colour stays whatever was set last, which is
        // progressColor after paintProgress.
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(tvSize);
        mPaint.setStrokeWidth(tvWidth);
        mPaint.setStyle(Paint.Style.FILL);

        // Passing width/2 with CENTER alignment centres the caption horizontally. The baseline at
        // radis + margin + tvSize puts the top of the text about margin pixels below radis.
        canvas.drawText(text, getWidth() / 2, radis + margin + tvSize, mPaint);
    }
    /**
     * Draws the caption for the rectangle button, centred vertically in the view instead of below
     * a ring.
     */
    private void paintOpenText(final Canvas canvas, final String text) {
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(tvSize);
        mPaint.setStrokeWidth(tvWidth);
        mPaint.setStyle(Paint.Style.FILL);

        // The baseline is lowered by half the text size so the text looks centred: height 75 and
        // tvSize 10 give 37 + 5 - 2 = 40.
        canvas.drawText(text, getWidth() / 2, getHeight() / 2 + tvSize / 2 - 2, mPaint);
    }
    /**
     * 画进度条.
     * 
     * @param canvas
     *            画布
     * @param center
     *            圆心
     * @param radius
     *            半径
     */
    private void paintProgress(final Canvas canvas, final int center, final int radius) {
        // 用于定义的圆弧的形状和大小的界限
        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        // The arc uses the ring's own bounds and the stroke width set in onDraw, so it traces over
        // the ring.
        mPaint.setColor(progressColor); // 设置进度的颜色
        // A max of 0 or less draws a zero sweep instead of dividing by max. Otherwise the sweep
        // starts at 270 degrees (the top) and runs clockwise for 360*progress/max, truncated:
        // progress 25 of 100 gives 90 degrees.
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
    public void setRoundWidth(float roundWidth) {
        // No redraw is requested here; the new width appears on the next onDraw.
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
    public void setRoundColor(int roundColor) {
        // No redraw is requested here; the new colour appears on the next onDraw.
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
    public void setProgressColor(int progressColor) {
        // No redraw is requested here; the new colour appears on the next onDraw.
        this.progressColor = progressColor;
    }

    /**
     * 设置状态.
     * 
     * @param status
     *            {@link ProgressStatus}
     */
    public void setStatus(final ProgressStatus status) {

        // The status is stored before the switch. A null status makes the switch throw
        // NullPointerException after mStatus has already been set to null.
        mStatus = status;
        switch (mStatus) {
            case DOWN_CONTINUE:
                mText = getResources().getString(R.string.button_download_continue);
                break;
            case DOWN_LOADING:
                mText = getResources().getString(R.string.button_download_loading);
                break;
            case UPDATE_LOADING:
                mText = getResources().getString(R.string.button_update_loading);
                break;
            case REGISTER:
                mText = getResources().getString(R.string.button_reg);
                break;
            case UPDATE:
                mText = getResources().getString(R.string.button_update);
                break;
            case OPEN:
                mText = getResources().getString(R.string.button_openapp);
                break;
            case DOWN:
                mText = getResources().getString(R.string.button_download);
                break;
            case INSTALL:
                mText = getResources().getString(R.string.button_install);
                break;
            case UNINSTALL:
            	// UNINSTALL uses a literal caption rather than a string resource.
            	mText = "卸载";
            	break;
            default:
                mText = getResources().getString(R.string.button_download);
                break;
        }
        // The icon comes from the shared RoundProgressBarUtil cache, so views in the same state
        // share one Bitmap. UNINSTALL has no case there and gets the download icon.
        mBitmap = RoundProgressBarUtil.getInstance().getBitmap(getResources(), mStatus);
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
     * .设置进度. 刷新界面调用postInvalidate()能在非UI线程刷新
     * 
     * @param progress
     *            进度。
     */
    public void setProgress(int progress) {
        // A negative value is only logged; it is still stored below.
        if (progress < 0) {
        	NSMeapLogger.e("IllegalArgumentException(progress not less than 0)");
        }
        // Values above max are clamped: with max 100, a call with 150 stores 100 and the arc
        // becomes a full circle.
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
     * @param max
     *            设置最大进度
     */
    public void setMax(final int max) {
        // A negative max is logged but still stored, and paintProgress then draws an empty arc.
        // The current progress is not re-clamped and no redraw is requested.
        if (max < 0) {
        	NSMeapLogger.e("IllegalArgumentException(max not less than 0)");
        }
        this.max = max;
    }
}
