/*
 * Drop-down menu shown as a PopupWindow near the top-right of the screen. The constructor sizes it
 * to a third of the screen width minus 25 px, makes it focusable and dismissible by outside
 * touches, inflates light_top_menu and wires the list's item clicks. addMenuData only stores the
 * menu; the list adapter is built on the next show, once per addMenuData call. show places the
 * popup against the right screen edge, just below the anchor view. A tapped row is passed to the
 * listener, with the item's method in its R.id.menu tag, and the popup then closes.
 */
package com.alritro.nest.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.nest.light.mode.Menu;
import com.alritro.nest.utils.ScreanDPUtil;
import com.alritro.park.R;

public class LightTopMenu extends PopupWindow {

    private Context mContext;

    private Menu menu;

    private TextView titeView;

    private ListView mListView;

    /**
     * Screen size, read once in the constructor, used for width and x position.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    /**
     * True when addMenuData stored a menu that has not yet been turned into an adapter.
     */
    private boolean isAdd = false;

    /**
     * Anchor bounds on screen; only its bottom is used for placement.
     */
    private Rect mRect = new Rect();

    /**
     * Reused buffer filled with the anchor's x and y on screen.
     */
    private final int[] mLocation = new int[2];

    public LightTopMenu(Activity context, View.OnClickListener itemsOnClick) {
        super();
        mContext = context;
        mScreenWidth = ScreanDPUtil.getScreenWidth(context);
        mScreenHeight = ScreanDPUtil.getScreenHeight(context);
        //设置宽度
        this.setWidth(mScreenWidth / 3 - 25);
        //设置高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置是否获取焦点
        this.setFocusable(true);
        //设置是否可点击
        this.setTouchable(true);
        //设置是否点击空白地方消失
        this.setOutsideTouchable(true);
        BitmapDrawable dw = new BitmapDrawable();
        //设置背景图片
        this.setBackgroundDrawable(dw);

        this.setContentView(LayoutInflater.from(mContext).inflate(
                R.layout.light_top_menu, null));
        // Must run after setContentView, because it looks up views inside the content view.
        initUI(itemsOnClick);

    }

    /**
     * 处理事件
     *
     * @param itemsOnClick 菜单项点击回调
     */
    private void initUI(final View.OnClickListener itemsOnClick) {
        titeView = (TextView) getContentView().findViewById(
                R.id.menu_text_tishi);
        mListView = (ListView) getContentView().findViewById(
                R.id.lv_menu_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null listener is allowed; the popup still closes on a tap.
                if (null != itemsOnClick) {
                    itemsOnClick.onClick(view);
                }
                dismiss();
            }
        });
    }


    /**
     * A null menu is ignored and any earlier menu is kept.
     */
    public void addMenuData(Menu menu) {
        if (null != menu) {
            this.menu = menu;
            isAdd = true;
        }
    }

    public void show(View view) {
        view.getLocationOnScreen(mLocation);

        // The adapter is rebuilt only if new data arrived since the last show; otherwise the
        // existing list is shown unchanged.
        if (isAdd) {
            addMenus(this.menu);

        }
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());
        // X is screen width minus popup width minus 15, e.g. 1080 - 335 - 15 = 730; y is the
        // anchor's bottom edge on screen.
        this.showAtLocation(view, Gravity.NO_GRAVITY,
                mScreenWidth -
                        getWidth() - 15,
                mRect.bottom);
    }

    /**
     * 添加list内容
     * @param menu 菜单数据
     */
    private void addMenus(final Menu menu) {
        // Cleared first so later shows reuse this adapter until addMenuData is called again.
        isAdd = false;
        mListView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // Row count follows the menu's item list; an empty list shows no rows.
                return menu.items.size();
            }

            @Override
            public Object getItem(int position) {
                return menu.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                TextView textView = null;
                // New rows are styled once, with 35 px padding above and below. Recycled rows only
                // get new text and method tag.
                if (view == null) {
                    textView = new TextView(mContext);
                    textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
                    textView.setTextSize(15);
                    textView.setMinHeight(30);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(0, 35, 0, 35);
                    textView.setSingleLine(true);

                } else {
                    textView = (TextView) view;
                }
                // The listener receives this row view and can read the item's method from this
                // tag.
                textView.setTag(R.id.menu, menu.items.get(i).method);
                textView.setText(menu.items.get(i).name);

                return textView;
            }
        });

    }


}
