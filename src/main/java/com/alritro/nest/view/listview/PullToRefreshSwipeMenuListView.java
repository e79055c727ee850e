package com.alritro.nest.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * 侧滑菜单列表: a PullToRefreshListView whose rows open a menu (made by the SwipeMenuCreator)
 * when swiped to the left. A tap on a menu item reports the row's adapter position, the menu and
 * the item's index, and closes the row.
 */
public class PullToRefreshSwipeMenuListView extends PullToRefreshListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /** Asked with the list position (the header is 0) before a row opens. */
    public interface OnItemSwipe {
        boolean canSwipe(int position);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private OnItemSwipe mOnItemSwipe;
    private SwipeMenuLayout mOpenRow;
    private float mDownX;
    private float mDownY;
    private int mTouchPosition = -1;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXListViewListener(String tag, IXListViewListener l) {
        setXListViewListener(l);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        mOnMenuItemClickListener = l;
    }

    public void setOnSwipeListener(OnSwipeListener l) {
        mOnSwipeListener = l;
    }

    public void setOnItemSwipe(OnItemSwipe l) {
        mOnItemSwipe = l;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (mOpenRow != null && !isRowAt(mOpenRow, mTouchPosition)) {
                    closeOpenRow();
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                float slop = 20 * getResources().getDisplayMetrics().density;
                if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
                    if (row instanceof SwipeMenuLayout) {
                        if (dx < 0 && (mOnItemSwipe == null || mOnItemSwipe.canSwipe(mTouchPosition))) {
                            openRow((SwipeMenuLayout) row);
                        } else if (dx > 0) {
                            closeOpenRow();
                        }
                        if (ev.getAction() == MotionEvent.ACTION_UP) {
                            mDownX = ev.getX();
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isRowAt(SwipeMenuLayout row, int position) {
        return getChildAt(position - getFirstVisiblePosition()) == row;
    }

    private void openRow(SwipeMenuLayout row) {
        if (mOpenRow == row) {
            return;
        }
        closeOpenRow();
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeStart(mTouchPosition);
        }
        row.open();
        mOpenRow = row;
        if (mOnSwipeListener != null) {
            mOnSwipeListener.onSwipeEnd(mTouchPosition);
        }
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.close();
            mOpenRow = null;
        }
    }

    /** A row: the adapter's view at full width with the menu to its right, out of sight until opened. */
    class SwipeMenuLayout extends LinearLayout {
        private final LinearLayout mMenuView;
        private View mContentView;
        private SwipeMenu mMenu;
        private int mPosition;

        SwipeMenuLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            mMenuView = new LinearLayout(context);
            mMenuView.setOrientation(HORIZONTAL);
        }

        void bind(View content, final SwipeMenu menu, int position) {
            mPosition = position;
            if (content != mContentView) {
                removeAllViews();
                mContentView = content;
                addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            mMenu = menu;
            mMenuView.removeAllViews();
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                mMenuView.addView(createItemView(menu.getMenuItem(i), i));
            }
            close();
        }

        private View createItemView(SwipeMenuItem item, final int index) {
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            if (item.getIcon() != 0) {
                ImageView icon = new ImageView(getContext());
                icon.setImageResource(item.getIcon());
                itemView.addView(icon);
            }
            if (item.getTitle() != null) {
                TextView title = new TextView(getContext());
                title.setText(item.getTitle());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                title.setTextColor(item.getTitleColor());
                title.setGravity(Gravity.CENTER);
                itemView.addView(title);
            }
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                    }
                    closeOpenRow();
                }
            });
            return itemView;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (mContentView == null) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int width = MeasureSpec.getSize(widthMeasureSpec);
            mContentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (mContentView != null) {
                int width = r - l;
                mContentView.layout(0, 0, width, b - t);
                mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), b - t);
            }
        }

        void open() {
            scrollTo(mMenuView.getMeasuredWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }
    }

    /** Wraps each of the adapter's rows in a SwipeMenuLayout with its menu. */
    class SwipeMenuAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView
                    : new SwipeMenuLayout(getContext());
            View content = mAdapter.getView(position, layout.mContentView, parent);
            SwipeMenu menu = new SwipeMenu(getContext());
            menu.setViewType(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            layout.bind(content, menu, position);
            return layout;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
