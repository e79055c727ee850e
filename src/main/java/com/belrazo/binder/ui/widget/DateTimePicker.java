package com.belrazo.binder.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog builder whose body picks a date and a time, starting from the given calendar.
 */
public class DateTimePicker extends AlertDialog.Builder {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private AlertDialog dialog;

    public DateTimePicker(Context context, Calendar calendar) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Calendar and DatePicker both count months from zero, so the month passes through
        // unchanged. No change listener is attached.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        // setHour takes 24-hour values. setHour and setMinute need API 23 or later.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);
    }

    public Calendar getTime() {
        // Seconds and milliseconds are 0. The calendar uses the default time zone.
        return new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
    }

    @Override
    public AlertDialog show() {
        // Keeps the shown dialog so isShown and dismiss can reach it. Before show, both find
        // nothing.
        dialog = super.show();
        return dialog;
    }

    public boolean isShown() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
