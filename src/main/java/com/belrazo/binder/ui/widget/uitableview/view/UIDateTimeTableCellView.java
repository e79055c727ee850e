/*
 * A cell with a title and two buttons that show the date and the time of one stored instant.
 * Tapping a button opens the platform DatePickerDialog or TimePickerDialog seeded from that
 * instant. The picked values are merged back into date, both buttons are reformatted, and the
 * result goes to the optional OnDateSetListener or OnTimeSetListener. setTimeInMillis must run
 * before either picker opens, because the pickers and their callbacks pass date to
 * Calendar.setTime, which throws on null. Picked minutes are rounded up to a multiple of five.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

import java.util.Calendar;
import java.util.Date;

public class UIDateTimeTableCellView extends AbsUITableCellView implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, android.view.View.OnClickListener {

    private TextView titleView;
    private Button dateButton;
    private Button timeButton;
    private OnDateSetListener dateSetListener;
    private OnTimeSetListener timeSetListener;

    /**
     * Null until setTimeInMillis is called, and replaced by each picker callback.
     */
    private Date date;

    public UIDateTimeTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        dateSetListener = listener;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        timeSetListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The superclass state is set first, then the title and both buttons follow it so they
        // cannot be tapped while the cell is disabled.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        dateButton.setEnabled(enabled);
        timeButton.setEnabled(enabled);
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView)findViewById(R.id.title);
        dateButton = (Button)findViewById(R.id.btn_date);
        // The buttons use this view's onClick, which overrides the base one. A tap on the cell
        // body also lands there with the cell as v, and unless its id matches a button id nothing
        // happens and the base OnCellClickListener is not called.
        dateButton.setOnClickListener(this);
        timeButton = (Button)findViewById(R.id.btn_time);
        timeButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public Date getDate() {
        return date;
    }

    public void setTimeInMillis(long timeInMillis) {
        setTimeInMillis(timeInMillis, false);
    }

    /**
     * For example, with showWeekDay true the date flags also gain the abbreviated weekday. The
     * time text combines FORMAT_SHOW_TIME with whatever flag AndroidUtils.getSystemHourFormat
     * returns.
     */
    public void setTimeInMillis(long timeInMillis, boolean showWeekDay) {
        date = new Date(timeInMillis);

        int date_flag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if (showWeekDay) {
            date_flag |= DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;
        }

        dateButton.setText(DateUtils.formatDateTime(getContext(), timeInMillis, date_flag));

        int time_flag;
        int hourFormat = AndroidUtils.getSystemHourFormat(getContext());
        time_flag = DateUtils.FORMAT_SHOW_TIME | hourFormat;
        timeButton.setText(DateUtils.formatDateTime(getContext(), timeInMillis, time_flag));
    }

    /**
     * Only the date button's text changes here, while the date field stays as it is, so callers
     * that need the stored instant updated must set it themselves, as onDateSet does.
     */
    public void setDateInMillis(long timeInMillis, boolean showWeekDay) {
        int date_flag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        if (showWeekDay) {
            date_flag |= DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;
        }

        dateButton.setText(DateUtils.formatDateTime(getContext(), timeInMillis, date_flag));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_date) {
            showDatePicker();
        } else if (id == R.id.btn_time) {
            showTimePicker();
        }
    }

    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the month
        // is passed as read.
        DatePickerDialog picker = new DatePickerDialog(getContext(), this, year, month, day);
        picker.show();
    }

    private void showTimePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        TimePickerDialog picker = new TimePickerDialog(getContext(), this, hour, minute,
                DateFormat.is24HourFormat(getContext()));
        picker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final Calendar c = Calendar.getInstance();
        // Seeding from the stored date keeps its hour and minute, because set(year, month, day)
        // changes only those three fields.
        c.setTime(date);
        c.set(year, monthOfYear, dayOfMonth);
        date = c.getTime();
        if (dateButton != null) {
            // After a pick the weekday is always shown, whatever showWeekDay the earlier
            // setTimeInMillis call used.
            setDateInMillis(c.getTimeInMillis(), true);
        }

        if (dateSetListener != null) {
            // The listener gets the picker's raw values, with a zero-based month, for example 0
            // for January.
            dateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final Calendar c = Calendar.getInstance();
        c.setTime(date);

        // Rounds minutes up to the next multiple of 5, e.g. 7 becomes 10 and 58 becomes 60, which
        // rolls over to 0 of the next hour. An hour of 23 then becomes 24, and the lenient
        // Calendar moves that to the next day, which the date button then shows.
        if (minute > 0) {
            int min_delta = 5;
            // min_level is minute divided by 5, rounded up. For example, 12 gives 2 with remainder
            // 2, which becomes level 3 and so 15 minutes, while 15 stays at 15.
            int min_level = minute / min_delta;
            int min_mod = minute % min_delta;
            if (min_mod > 0) {
                min_level++;
            }
            minute = min_level * min_delta;
            if (minute >= 60) {
                minute = 0;
                hourOfDay++;
            }
        }

        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        date = c.getTime();

        if (timeButton != null) {
            int flag = DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext());
            // The text is built from the rounded instant, so it can differ from what the user
            // picked.
            timeButton.setText(DateUtils.formatDateTime(getContext(), c.getTimeInMillis(), flag));
        }
        if (dateButton != null) {
            // The date button is refreshed too, because rounding 23:58 moves the instant to the
            // next day.
            setDateInMillis(c.getTimeInMillis(), true);
        }

        if (timeSetListener != null) {
            // The listener gets the rounded values; after a rollover the hour is 0 of the next day.
            timeSetListener.onTimeSet(c.get(Calendar.HOUR_OF_DAY), minute);
        }
    }

    /**
     * Both listener callbacks run after the cell has already updated date and its button texts.
     */
    public interface OnDateSetListener {

        public void onDateSet(int year, int monthOfYear, int dayOfMonth);
    }

    public interface OnTimeSetListener {

        public void onTimeSet(int hourOfDay, int minute);
    }

}
