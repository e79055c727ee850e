/*
 * Shows a 24-hour time picker in a popup dropped below a tapped view, and writes the chosen time
 * into that view when the popup closes. One instance can serve several views on a page: show()
 * records the latest anchor, and the dismiss listener fills whichever anchor was shown last.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alritro.park.R;

/**
 * 通用的时间选择框
 *
 * @说明 在任何类型页面都可以使用。 同一页面下有多个按钮，可复用。
 */
public class TimerPickerPop {

    private Context mContext;
    private PopupWindow mPop;
    private View mView;
    private TimePicker mPicker;
    private View view;

    public TimerPickerPop(Context c) {
        mContext = c;

        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.time_picker_pop, null);
        // 宽度在 show() 中按锚点 View 的宽度重新设置
        mPop = new PopupWindow(mView, 1, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // The background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which runs the listener below.
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);
        mPop.setFocusable(true);

        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ((TextView) view).setText(mPicker.getCurrentHour() + " : " + mPicker.getCurrentMinute());
            }
        });

        mPicker = (TimePicker) mView.findViewById(R.id.time_picker);
        mPicker.setIs24HourView(true);
    }

    public void show(View v) {

        // The width follows the anchor, and is reset only when the anchor changes. The anchor is
        // the view that onDismiss casts and writes into, so it must be a TextView.
        if (view != v) {
            view = v;
            mPop.setWidth(v.getWidth());
        }

        mPop.showAsDropDown(v);
    }
}
