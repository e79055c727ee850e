/*
 * Supplies the day cells of a horizontally scrolling calendar strip. Each cell is square, and its
 * side is the screen width divided by numberOfRow. getView recycles cells through ViewHolderDay
 * and colors the text by priority: today first, then days with a meeting, then all other days. It
 * then styles each cell by where it sits on screen. The cell under the screen's horizontal
 * midpoint gets full-size text and the indicator, and its immediate neighbours get shadows. The
 * adapter also records that cell's position for getPositionOfCenterItem. Days before or after the
 * MXCalendar's start and end dates are hidden.
 */
package com.belrazo.binder.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.vo.CalendarListItem;

import java.util.ArrayList;
import java.util.Calendar;

public class MXCalendarAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<CalendarListItem> listDays;
    /**
     * Number of cells that fit across the screen; it sets the cell width and the position of the
     * right border.
     */
    private int numberOfRow;
    private int screenWidth;
    /**
     * Last position whose cell was found under the screen midpoint during getView; it stays stale
     * until another bind finds a centered cell.
     */
    private int centerPosition;
    public int widthCell;
    private MXCalendar calendar;

    public MXCalendarAdapter(MXCalendar mxCalendar, Context context,
            ArrayList<CalendarListItem> listDays, int numberOfRow) {
        this.context = context;
        this.listDays = listDays;
        Display display = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        this.screenWidth = point.x;
        this.numberOfRow = numberOfRow;
        // Integer division, e.g. a 1080 px wide display with 5 rows gives 216 px cells;
        // numberOfRow must not be zero.
        widthCell = screenWidth / numberOfRow;
        calendar = mxCalendar;
    }

    public static class ViewHolderDay {
        public TextView txtWeekName;
        public TextView txtDayNumber;
        public TextView txtMonthName;
        public RelativeLayout layoutBackground;
        public View indicatorView;
        public View leftShadowView;
        public View rightShadowView;
        public View rightBorderView;
    }

    @Override
    public int getCount() {
        return listDays.size();
    }

    /**
     * Returns the position itself rather than the CalendarListItem; callers read the day from
     * their own list.
     */
    @Override
    public Integer getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup container) {
        ViewHolderDay holder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.mx_calendar_list_item, container, false);
            // Width and height are both widthCell, so every cell is a square of the same size.
            view.setLayoutParams(new MXTwoWayView.LayoutParams(widthCell, widthCell));
            holder = new ViewHolderDay();
            holder.txtDayNumber = (TextView) view.findViewById(R.id.dayNumber);
            holder.txtWeekName = (TextView) view.findViewById(R.id.weekName);
            holder.txtMonthName = (TextView) view.findViewById(R.id.monthName);
            holder.layoutBackground = (RelativeLayout) view.findViewById(R.id.layoutBackground);
            holder.indicatorView = view.findViewById(R.id.indicator_view);
            holder.leftShadowView = view.findViewById(R.id.left_shadow_view);
            holder.rightShadowView = view.findViewById(R.id.right_shadow_view);
            holder.rightBorderView = view.findViewById(R.id.right_border_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolderDay) view.getTag();
        }

        CalendarListItem item = listDays.get(position);

        // Today takes priority over the meeting flag, so today keeps selectColor even when it has
        // a meeting.
        if (calendar.isDatesDaysEquals(item.getDate(), calendar.getToday())) {
            holder.txtWeekName.setTextColor(calendar.selectColor);
            holder.txtMonthName.setTextColor(calendar.selectColor);
            holder.txtDayNumber.setTextColor(calendar.selectColor);
        } else if(item.isMeetExist()){
            holder.txtWeekName.setTextColor(calendar.normalColor);
            holder.txtMonthName.setTextColor(calendar.normalColor);
            holder.txtDayNumber.setTextColor(calendar.normalColor);
        } else {
            holder.txtWeekName.setTextColor(calendar.outBoundColor);
            holder.txtDayNumber.setTextColor(calendar.outBoundColor);
            holder.txtMonthName.setTextColor(calendar.outBoundColor);
        }

        // Every cell first gets text 3 dip smaller than the configured sizes; styleDayHolder then
        // restores the full sizes only for the centered cell, so this step must run before it.
        holder.txtWeekName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendar.getWeekTextSize() - 3);
        holder.txtDayNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                calendar.getDayNumberTextSize() - 3);
        holder.txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                calendar.getMonthTextSize() - 3);
        styleDayHolder(holder, position);

        Calendar cal = Calendar.getInstance();
        cal.setTime(item.getDate());
        holder.txtDayNumber.setText(String.format("%td", cal));
        holder.txtWeekName.setText(String.format("%ta", cal));
        holder.txtMonthName.setText(String.format("%tb", cal));
        // The cell is still bound but set to GONE, so out-of-range days stay in the count and keep
        // their positions.
        if (item.getDate().before(calendar.getDateStartCalendar())
                || item.getDate().after(calendar.getDateEndCalendar())) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Marks the last day before the trailing padding, e.g. with 30 items and 5 rows the border
        // shows only at position 30 - 2 - 1 = 27.
        if (position == getCount() - numberOfRow / 2 - 1) {
            holder.rightBorderView.setVisibility(View.VISIBLE);
        } else {
            holder.rightBorderView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The shadow checks run separately from the center check, so a cell gets either the indicator,
     * one shadow, or neither.
     */
    private void styleDayHolder(final ViewHolderDay holder, final int position) {
        boolean isMiddleView = updateCenterPosition(holder.layoutBackground, position);
        if (isMiddleView) {
            holder.txtWeekName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendar.getWeekTextSize());
            holder.txtDayNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendar.getDayNumberTextSize());
            holder.txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, calendar.getMonthTextSize());
            holder.indicatorView.setBackgroundColor(calendar.selectColor);
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            holder.indicatorView.setVisibility(View.GONE);
        }

        if (isLeftOfCenter(holder.layoutBackground)) {
            holder.rightShadowView.setVisibility(View.VISIBLE);
            holder.leftShadowView.setVisibility(View.GONE);
        } else if (isRightOfCenter(holder.layoutBackground)) {
            holder.rightShadowView.setVisibility(View.GONE);
            holder.leftShadowView.setVisibility(View.VISIBLE);
        } else {
            holder.rightShadowView.setVisibility(View.GONE);
            holder.leftShadowView.setVisibility(View.GONE);
        }
    }

    /**
     * A cell is the center when it straddles the screen midpoint. With a 1080 px screen and 216 px
     * cells the midpoint is 540, so a cell at x = 432 (spanning 432 to 648) qualifies and its
     * position is recorded. A cell whose edge lies exactly on 540 does not qualify.
     */
    private boolean updateCenterPosition(View view, int position) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        boolean isTheCenterView = false;
        if (loc[0] < (this.screenWidth / 2) && loc[0] + this.widthCell > (this.screenWidth / 2)) {
            isTheCenterView = true;
            centerPosition = position;
        }
        return isTheCenterView;
    }

    /**
     * True for the cell whose right neighbour straddles the midpoint. With the numbers above, that
     * means x between 108 and 324 exclusive, e.g. 216; that cell shows its right shadow.
     */
    private boolean isLeftOfCenter(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        boolean isLeftOfMid = false;
        if ((loc[0] + widthCell) < (this.screenWidth / 2)
                && (loc[0] + widthCell * 2) > (this.screenWidth / 2)) {
            isLeftOfMid = true;
        }
        return isLeftOfMid;
    }

    /**
     * True for a cell starting just past the midpoint, x between 540 and 756 exclusive, e.g. 648;
     * that cell shows its left shadow.
     */
    private boolean isRightOfCenter(View view) {
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        boolean isRightOfMid = false;
        if ((loc[0] - widthCell) < (this.screenWidth / 2) && loc[0] > (this.screenWidth / 2)) {
            isRightOfMid = true;
        }
        return isRightOfMid;
    }

    public int getPositionOfCenterItem() {
        return centerPosition;
    }

    /**
     * Replaces the backing list and asks the attached view to rebind, which also recomputes the
     * center position.
     */
    public void setListDays(ArrayList<CalendarListItem> items) {
        this.listDays = items;
        notifyDataSetChanged();
    }
}
