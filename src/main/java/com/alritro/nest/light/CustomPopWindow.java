/*
 * Builds a menu popup from a Menu: it inflates dialog_menu and adds one styled TextView per
 * Menu.Item into menu_layout. Each item is tagged with its method, so one shared itemsOnClick can
 * tell which entry was pressed. A tap on an item forwards the view to itemsOnClick, if given, and
 * then dismisses. The cancel text, the mp_zh view and a touch released above the item list also
 * dismiss. The popup spans the full width, wraps its height, takes focus and sits on a dimmed
 * background.
 */
package com.alritro.nest.light;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alritro.nest.light.mode.Menu;
import com.alritro.park.R;

/**
 * 自定义PopWindow实现
 */
public class CustomPopWindow extends PopupWindow {

	private TextView titeView;
	private TextView cacel;
	/**
	 * Inflated root view; the touch listener below measures against its child menu_layout.
	 */
	private View mMenuView;
	private LinearLayout naLinearLayout;

	public CustomPopWindow(final Activity context, final OnClickListener itemsOnClick, final Menu menu) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.dialog_menu, null);
		mMenuView.findViewById(R.id.mp_zh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		titeView = ((TextView) mMenuView.findViewById(R.id.menu_text_tishi));
		cacel = ((TextView) mMenuView.findViewById(R.id.menu_text_cancel));
		naLinearLayout = (LinearLayout) mMenuView.findViewById(R.id.menu_layout);
		cacel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mMenuView.findViewById(R.id.mp_zh).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// With a null item list no entries are added, and only the fixed views from the layout are
		// shown.
		if (menu.items != null) {
			for (Menu.Item item : menu.items) {
				TextView text = new TextView(context, null, R.style.menu_pop_style);
				// The item's method is kept as a tag under R.id.menu, so itemsOnClick receives the
				// tapped view and can read v.getTag(R.id.menu) to pick the action.
				text.setTag(R.id.menu, item.method);
				text.setText(item.name);
				text.setTextColor(context.getResources().getColor(R.color.text_blue));
				text.setGravity(Gravity.CENTER);
				text.setPadding(10, 10, 10, 10);
				// setBackground needs API 16; on older versions the item keeps the background from
				// its style.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					text.setBackground(context.getResources().getDrawable(R.drawable.mp_button));
				}
				naLinearLayout.addView(text);
				text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The caller's listener runs before dismiss, with the item view as its
						// argument.
						if (itemsOnClick != null) {
							itemsOnClick.onClick(v);
						}
						dismiss();

					}
				});
			}
		}

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key input such as Back while it is shown.
		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation);
		// ARGB 0xb0000000 is black at alpha 176 of 255, dimming whatever lies behind the content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// 点击菜单区域以外时关闭
		mMenuView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop() of menu_layout and event.getY() are both in mMenuView's coordinates, so
				// a release at y=120 with top=300 lies above the list and dismisses.
				int height = mMenuView.findViewById(R.id.menu_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes ACTION_DOWN, which is needed for ACTION_UP to reach this
				// listener.
				return true;
			}
		});

	}

}
