/*
 * Share dialog built from dialog_alert. Touching the mask view dismisses it with no callback. Each
 * of the six option texts routes through onClick, which calls the matching MulClick method and
 * then cancels the dialog. The share row starts hidden and setShare toggles it. setMulClick has to
 * be called before any option is tapped, because onClick calls the callback directly. The
 * constructor moves the window using offsets computed from the display size.
 */
package com.alritro.nest.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alritro.park.R;

/**
 * 共享dialog
 */
public class LightAppDialog extends Dialog implements View.OnClickListener{

    private View mMenuView;

    private Button mToastBT;

    private Button mCancleBT;

    /**
     * Receiver for option taps; null until setMulClick is called.
     */
    private MulClick mMulClick;

    private TextView titeView;

    private TextView copy, resu, other, wechat, friend, webo;

    private LinearLayout naLinearLayout;

    /**
     * Always false during construction, so the share row starts hidden.
     */
    private boolean isVisib = false;




    public LightAppDialog(Context context){
        // Uses the dialog_style theme by default.
        this(context, R.style.dialog_style);
    }

    public LightAppDialog(Context context, int theme){
        super(context, theme);
        setCancelable(true);
        setContentView(R.layout.dialog_alert);
        // 遮罩层点击事件
        findViewById(R.id.mp_zh).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A mask tap closes the dialog without calling any MulClick method.
                dismiss();

            }
        });
        titeView = (TextView) findViewById(R.id.pop_text_tishi);

        copy = (TextView) findViewById(R.id.pop_text_copy);
        resu = (TextView) findViewById(R.id.pop_text_resu);
        other = (TextView) findViewById(R.id.pop_text_other);
        wechat = (TextView) findViewById(R.id.pop_text_wechat);
        friend = (TextView) findViewById(R.id.pop_text_friend);
        webo = (TextView) findViewById(R.id.pop_text_webo);
        naLinearLayout = (LinearLayout) findViewById(R.id.pop_layout);
        // Since isVisib is still false here, this branch always hides the share row.
        if (!isVisib) {
            naLinearLayout.setVisibility(View.GONE);
        }
        copy.setOnClickListener(this);
        resu.setOnClickListener(this);
        other.setOnClickListener(this);
        wechat.setOnClickListener(this);
        friend.setOnClickListener(this);
        webo.setOnClickListener(this);

        Window mWindow = this.getWindow();
        WindowManager mManager = mWindow.getWindowManager();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        Display d = mManager.getDefaultDisplay(); // 获取屏幕宽、高用
        // X offset is the display width minus the window width attribute as it stands before any
        // width is set here.
        lp.x = d.getWidth() - lp.width; // 新位置X坐标
        // Negative y offset of 60% of display height, e.g. a 1920 px tall display gives -1152.
        lp.y = -(int) (d.getHeight() * 0.6);
        mWindow.setAttributes(lp);
    }

    /**
     * 设置回调
     * @param m 回调内部类
     */
    public void setMulClick(MulClick m){
        mMulClick = m;
    }

    /**
     * Shows or hides the share row after construction; the row can only be revealed through this
     * method.
     */
    public void setShare(boolean isShow) {
        isVisib = isShow;
        if (!isVisib) {
            naLinearLayout.setVisibility(View.GONE);
        } else {
            naLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v){
        // Every handled option runs its callback first and then cancel(), which also fires any
        // OnCancelListener before dismissing.
        switch (v.getId()){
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
            // Taps on other views do nothing and leave the dialog open.
            default:
                break;
        }
    }

    /**
     * 点击回调
     */
    public interface MulClick{
        public void wechat();
        public void friend();
        public void webo();
        public void resu();
        public void copy();
        public void other();
        /**
         * No view in this dialog triggers cancle().
         */
        public void cancle();
    }

}
