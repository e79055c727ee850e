/*
 * Draws a five-row rating bar chart. The two-argument constructor inflates view_grade into this
 * view and caches five count labels and five bar views. drawScore writes each count into its label
 * and sets each bar's width in proportion to the largest count. The base width comes from fl_one's
 * current width, so drawScore gives non-zero bars only after layout has run. The one-argument
 * constructor inflates nothing and leaves every view field null.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 应用评分View
 */
public class AppGradeView extends FrameLayout {
    /**
     * Width in pixels that a bar gets when its count equals the maximum; set in the constructor
     * and replaced on every drawScore call.
     */
    private double defWidth = 400;
    private FrameLayout fl_one;

    /**
     * Bar views, one per star level; drawScore changes only their layout width and height.
     */
    private View mOneView;
    private View mTwoView;
    private View mThreeView;
    private View mFourView;
    private View mFiveView;

    /**
     * Labels that show the raw count for each star level.
     */
    private TextView mOneTV;
    private TextView mTwoTV;
    private TextView mThreeTV;
    private TextView mFourTV;
    private TextView mFiveTV;


    public AppGradeView(Context context) {
        super(context);
    }

    public AppGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_grade, this);
        fl_one = (FrameLayout) findViewById(R.id.fl_one);
        mFiveTV = (TextView) findViewById(R.id.tv_five_count);
        mFourTV = (TextView) findViewById(R.id.tv_four_count);
        mThreeTV = (TextView) findViewById(R.id.tv_three_count);
        mTwoTV = (TextView) findViewById(R.id.tv_two_count);
        mOneTV = (TextView) findViewById(R.id.tv_one_count);
        mFiveView = findViewById(R.id.view_five_score);
        mFourView = findViewById(R.id.view_four_score);
        mThreeView = findViewById(R.id.view_three_score);
        mTwoView = findViewById(R.id.view_two_score);
        mOneView = findViewById(R.id.view_one_score);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Sixty percent of the display width, e.g. 1080 px gives 648.0; drawScore overwrites this
        // before it is ever used.
        defWidth = wm.getDefaultDisplay().getWidth() * 0.6;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 绘制评分条形图
     * @param score 依次为5分到1分的评价数，至少五个数
     */
    public void drawScore(int[] score) {
        // If fl_one has not been laid out yet, getWidth returns 0 and every bar ends up with width
        // 0.
        defWidth = fl_one.getWidth();
        // Null or shorter arrays are ignored and the chart is left as it was; score[0] is five
        // stars and score[4] is one star.
        if (score != null && score.length > 4) {
            // 为数据赋值
            mFiveTV.setText(""+score[0]);
            mFourTV.setText(""+score[1]);
            mThreeTV.setText(""+score[2]);
            mTwoTV.setText(""+score[3]);
            mOneTV.setText(""+score[4]);
            // 算出最大值
            int max = 0;
            // The maximum is taken over the whole array, so a sixth or later element can shrink
            // the five bars even though it is never shown.
            for (int i = 0; i < score.length; i++) {
                if(max<score[i]){
                    max = score[i];
                }
            }
            ViewGroup.LayoutParams params5 = mFiveView.getLayoutParams();
            ViewGroup.LayoutParams params4 = mFourView.getLayoutParams();
            ViewGroup.LayoutParams params3 = mThreeView.getLayoutParams();
            ViewGroup.LayoutParams params2 = mTwoView.getLayoutParams();
            ViewGroup.LayoutParams params1 = mOneView.getLayoutParams();
            // When no count is positive, all bars collapse to zero width and no division by max
            // happens.
            if (max <= 0) {
                params5.width = 0;
                params4.width = 0;
                params3.width = 0;
                params2.width = 0;
                params1.width = 0;
            } else {
                // 按最大值比例计算5分到1分的条形宽度
                params5.width = (int)(defWidth * score[0] / max);
                params4.width = (int)(defWidth * score[1] / max);
                params3.width = (int)(defWidth * score[2] / max);
                params2.width = (int)(defWidth * score[3] / max);
                params1.width = (int)(defWidth * score[4] / max);
            }
            // 高度自适应
            params5.height = LayoutParams.WRAP_CONTENT;
            params4.height = LayoutParams.WRAP_CONTENT;
            params3.height = LayoutParams.WRAP_CONTENT;
            params2.height = LayoutParams.WRAP_CONTENT;
            params1.height = LayoutParams.WRAP_CONTENT;
            // Reassigning the params requests a new layout, so the new widths take effect.
            mFiveView.setLayoutParams(params5);
            mFourView.setLayoutParams(params4);
            mThreeView.setLayoutParams(params3);
            mTwoView.setLayoutParams(params2);
            mOneView.setLayoutParams(params1);
        }
    }

}
