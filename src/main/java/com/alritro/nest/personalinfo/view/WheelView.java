package com.alritro.nest.personalinfo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择: a column of items with offset blank rows above and below; the selected item is
 * centred and highlighted. Tapping an item selects it and tells the listener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout views;
    /**
     * Holds only item rows, not the blank rows, so rows index i matches items index i.
     */
    private final List<TextView> rows = new ArrayList<TextView>();
    private List<String> items = new ArrayList<String>();
    /**
     * This many blank rows go above and below the items. The default of 1 shows three rows in all.
     */
    private int offset = 1;
    private int selectedIndex;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Takes effect only at the next setItems call, because the rows are built there.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>(list);
        views.removeAllViews();
        rows.clear();
        // The blank rows let the first and last items scroll to the centre row.
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (int i = 0; i < items.size(); i++) {
            // The index is captured per row so that each click listener selects its own item.
            final int index = i;
            TextView row = createRow(items.get(i));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            rows.add(row);
            views.addView(row);
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        // Layout params exist only once the view has a parent. Example: offset 1 with 80 px rows
        // gives a height of 240.
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            // shows the selected row with offset rows above and below
            lp.height = rowHeight() * (offset * 2 + 1);
            setLayoutParams(lp);
        }
        highlight();
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(18);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        return row;
    }

    private int rowHeight() {
        // Example: 40 dp at density 1.5 gives 60 px. The cast truncates any fraction.
        return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    /** 设置选中项 (without telling the listener). */
    public void setSeletion(final int position) {
        // Clamps to the list. With an empty list, min gives -1 and max lifts it to 0.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        highlight();
        // Posted so that the scroll runs after layout. Scrolling to index × rowHeight leaves
        // offset rows above the item, which puts it in the centre; for example, index 3 with 80 px
        // rows gives scrollY 240.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, selectedIndex * rowHeight());
            }
        });
    }

    private void select(int index) {
        setSeletion(index);
        if (listener != null) {
            // The listener gets the clamped index, not the raw argument.
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void highlight() {
        for (int i = 0; i < rows.size(); i++) {
            // Only the selected item row gets the highlight colour. Blank rows are not in rows, so
            // they are never recoloured.
            rows.get(i).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }
}
