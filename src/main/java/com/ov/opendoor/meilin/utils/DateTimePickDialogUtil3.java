package com.ov.opendoor.meilin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框，结果按 yyyy-MM-dd 写回输入框
 */
public class DateTimePickDialogUtil3 {
    private final Activity activity;
    private final String initDateTime;
    /**
     * One formatter both parses the initial date and formats the result. SimpleDateFormat keeps
     * state while it works, so this instance must stay on one thread.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public DateTimePickDialogUtil3(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        final DatePicker picker = new DatePicker(activity);
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps today's date, so an initial date in another
            // pattern opens the picker on today.
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            // 无效的初始日期时取今天
        }
        // Calendar.MONTH is zero-based, and DatePicker expects the same.
        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(picker)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // Only year, month and day are set. The current time of day is left in
                        // place, but the yyyy-MM-dd pattern drops it.
                        picked.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                        inputDate.setText(format.format(picked.getTime()));
                    }
                }).setNegativeButton("取消", null).show();
    }
}
