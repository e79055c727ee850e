/*
 * Bottom sheet variant of the share dialog built from dialog_bottom_menu. The window spans the
 * full width, sits at the bottom and uses a slide animation style. Touching the mask dismisses it
 * with no callback. The six share options and a cancel text all route through onClick, which calls
 * the matching MulClick method and then cancels. The share row and its divider line are hidden
 * together at construction and shown or hidden together by setShare. setMulClick must come before
 * any option tap.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 从底部出来的共享dialog
 */
public class LightBottomDialog extends Dialog implements View.OnClickListener {

    private View mMenuView;

    private Button mToastBT;

    private Button mCancleBT;

    /**
     * Receiver for option taps; null until setMulClick is called.
     */
    private MulClick mMulClick;

    private TextView titeView;

    private TextView copy, resu, other, wechat, friend, webo, cacel;

    private LinearLayout naLinearLayout;

    /**
     * Always false during construction, so the share row and divider start hidden.
     */
    private boolean isVisib = false;

    /**
     * Divider above the share row, kept in step with its visibility.
     */
    private View line;

    public LightBottomDialog(Context context) {
        // Uses the dialog_bottom_style theme by default.
        this(context, R.style.dialog_bottom_style);
    }

    public LightBottomDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(true);
        setContentView(R.layout.dialog_bottom_menu);
        // Looked up before the visibility check below, which hides it.
        line = findViewById(R.id.pop_line);
        // 遮罩层点击事件
        findViewById(R.id.mp_zh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A mask tap closes the dialog without calling any MulClick method, not even
                // cancle().
                dismiss();

            }
        });
        titeView = (TextView) findViewById(R.id.pop_text_tishi);
        // Explicit cancel option; unlike the mask, it reports through cancle().
        cacel = (TextView) findViewById(R.id.pop_text_cancel);
        copy = (TextView) findViewById(R.id.pop_text_copy);
        resu = (TextView) findViewById(R.id.pop_text_resu);
        other = (TextView) findViewById(R.id.pop_text_other);
        wechat = (TextView) findViewById(R.id.pop_text_wechat);
        friend = (TextView) findViewById(R.id.pop_text_friend);
        webo = (TextView) findViewById(R.id.pop_text_webo);
        naLinearLayout = (LinearLayout) findViewById(R.id.pop_layout);
        // isVisib is still false here, so the row and line are always hidden at construction.
        if (!isVisib) {
            naLinearLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        cacel.setOnClickListener(this);
        copy.setOnClickListener(this);
        resu.setOnClickListener(this);
        other.setOnClickListener(this);
        wechat.setOnClickListener(this);
        friend.setOnClickListener(this);
        webo.setOnClickListener(this);
        // Full screen width and content height; together with bottom gravity this anchors the
        // sheet to the screen bottom.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        // Enter and exit animations come from this style resource.
        this.getWindow().setWindowAnimations(R.style.dialog_bottom_enterandout);
    }

    /**
     * 设置回调
     *
     * @param m 回调内部类
     */
    public void setMulClick(MulClick m) {
        mMulClick = m;
    }

    /**
     * Keeps the divider line's visibility the same as the share row's.
     */
    public void setShare(boolean isShow) {
        isVisib = isShow;
        if (!isVisib) {
            naLinearLayout.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            naLinearLayout.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each handled id runs its callback first and then cancel(), which fires any
        // OnCancelListener before dismissing.
        switch (v.getId()) {
            case R.id.pop_text_wechat:
                mMulClick.wechat();
                cancel();
                break;
            case R.id.pop_text_friend:
                mMulClick.friend();
                cancel();
                break;
            case R.id.pop_text_webo:
                mMulClick.webo();
                cancel();
                break;
            case R.id.pop_text_resu:
                mMulClick.resu();
                cancel();
                break;
            case R.id.pop_text_copy:
                mMulClick.copy();
                cancel();
                break;
            case R.id.pop_text_other:
                mMulClick.other();
                cancel();
                break;
            // The cancel option still goes through the callback before closing.
            case R.id.pop_text_cancel:
                mMulClick.cancle();
                cancel();
                break;
            // Taps on other views are ignored and the dialog stays open.
            default:
                break;
        }
    }

    /**
     * 点击回调
     */
    public interface MulClick {
        // 微信
        public void wechat();

        // 微信朋友圈
        public void friend();

        // 微博
        public void webo();

        //重新加载
        public void resu();

        //复制
        public void copy();

        // 其他
        public void other();

        // 取消
        public void cancle();
    }

}
