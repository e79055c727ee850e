/*
 * Builds a title bar by inflating one of two header layouts into this RelativeLayout and keeping
 * references to its left, centre and right widgets. A background image address is read from the
 * "imusername" preferences under the key "title_bg". Universal Image Loader loads it at
 * construction, when the hosting BasicActivity's receiver callback fires, and in refreshView().
 * Most setters follow one pattern: a non-empty string, or an id other than -1, shows the widget
 * and makes its container clickable, while an empty string or -1 hides it. Click listeners are
 * attached separately through the set...Listener methods.
 */
package com.alritro.nest.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.nest.BasicActivity;
import com.alritro.park.R;

/**
 * 界面顶部抬头View
 *
 * @说明 实现应用顶部的抬头View。
 */
public class TitleView extends RelativeLayout {

    /**
     * Root of the inflated layout. It is added as this view's child, and mBackground refers to the
     * same object.
     */
    private View mView;
    private TextView mLeftText;
    private ImageView mLeftImage;
    private TextView mName;
    private TextView searchIv;
    private TextView mRightText;
    private ImageView mRightImage;
    private CheckBox mCheckBoxRight;
    /**
     * Containers for the left and right areas. The text and icon setters make them clickable, and
     * setLeftClickListener and setRightClickListener attach their handlers.
     */
    private LinearLayout mLeft, mRight;
    private Context mContext;
    private TextView mSeRightText, mSeLeftText;
    private RelativeLayout mBackground;
    private ImageView mMenuImage;
    private ImageView mMenuBg;
    /**
     * Preferences that supply the "title_bg" image address each time the background is loaded.
     */
    private SharedPreferences sp;
    private DisplayImageOptions options_bg;

    public TitleView(Context context) {
        super(context);

        mContext = context;
        sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mView = LayoutInflater.from(mContext).inflate(R.layout.tab_name_view, null);
        // The loaded image is stored as RGB_565, downsampled by a power of two, and cached in
        // memory and on disk. A corner radius of 0 means the image is drawn with square corners.
        options_bg = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
        initView();
    }

    /**
     * Inflates the plugin variant of the header. Apart from that layout, setup matches the
     * one-argument constructor.
     */
    public TitleView(Context context, String type) {
        super(context);
        mContext = context;
        sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mView = LayoutInflater.from(mContext).inflate(R.layout.tab_name_view_plugin, null);
        options_bg = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
        initView();
    }

    /**
     * Used when the bar is declared in XML. Its image options leave out the RGB_565 config and the
     * sampling scale type, so the loader's defaults apply to those.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        options_bg = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
        mContext = context;
        sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mView = LayoutInflater.from(mContext).inflate(R.layout.tab_name_view, null);
        initView();
    }

    private void initView() {

        addView(mView);

        mMenuBg = (ImageView) mView.findViewById(R.id.title_image);

        // The image is loaded only when a non-empty address is stored. An absent key reads as ""
        // and is skipped, leaving the layout's own title_image content.
        if (!TextUtils.isEmpty(sp.getString("title_bg", ""))) {
            ImageLoader.getInstance().displayImage(sp.getString("title_bg", ""), mMenuBg, options_bg);
        }
        mLeftText = (TextView) mView.findViewById(R.id.title_left_text);
        mLeftImage = (ImageView) mView.findViewById(R.id.title_left_icon);
        mName = (TextView) mView.findViewById(R.id.title_name);
        mRightText = (TextView) mView.findViewById(R.id.title_right_text);
        mRightImage = (ImageView) mView.findViewById(R.id.title_right_icon);
        mLeft = (LinearLayout) mView.findViewById(R.id.title_left);
        mRight = (LinearLayout) mView.findViewById(R.id.title_right);
        mSeLeftText = (TextView) mView.findViewById(R.id.title_left_second_text);
        mSeRightText = (TextView) mView.findViewById(R.id.title_right_second_text);
        // The inflated root must be a RelativeLayout, or this cast throws. setTitleBackground
        // paints this root, not mMenuBg.
        mBackground = (RelativeLayout) mView;

        mMenuImage = (ImageView) mView.findViewById(R.id.title_right_icon_left);
        /* 右上角的CheckBox */
        mCheckBoxRight = (CheckBox) mView.findViewById(R.id.title_right_icon_checkbox);

        searchIv = (TextView) mView.findViewById(R.id.search_iv);

        // The cast fails when the context is not a BasicActivity. The catch only logs it, so the
        // bar still works but gets no live background refresh.
        try {
            ((BasicActivity) mContext).setReceiverListener(new BasicActivity.ReceiverListener() {

                @Override
                public void onReceive() {

                    // The preference is read again on every callback, so an address changed since
                    // construction is picked up.
                    if (!TextUtils.isEmpty(sp.getString("title_bg", ""))) {
                        ImageLoader.getInstance().displayImage(sp.getString("title_bg", ""), mMenuBg, options_bg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshView() {
        // The null check allows this to be called at any time. An empty stored address leaves the
        // current image in place.
        if (null != mMenuBg && !TextUtils.isEmpty(sp.getString("title_bg", ""))) {
            ImageLoader.getInstance().displayImage(sp.getString("title_bg", ""), mMenuBg, options_bg);
        }
    }

    public void setTitle(String title) {
        mName.setText(title);
    }

    public String getTitle() {
        return mName.getText().toString();
    }

    public void setTitle(int title) {
        mName.setText(title);
    }

    /**
     * Shows the fixed back label from resources and makes the whole left container clickable.
     */
    public void setLeftText() {
        mLeftText.setVisibility(VISIBLE);
        mLeftText.setText(mContext.getString(R.string.button_back));
        mLeft.setClickable(true);
    }

    public void setLeftText(String leftString) {
        // An empty or null string hides only the text. The container's clickability and the left
        // icon are left as they were.
        if (!TextUtils.isEmpty(leftString)) {
            mLeftText.setVisibility(VISIBLE);
            mLeftText.setText(leftString);
            mLeft.setClickable(true);
        } else {
            mLeftText.setVisibility(GONE);
        }
    }

    public void setmSeLeftText(String ss) {
        // Here the second text itself becomes clickable, not a container, so its handler must come
        // from setSeLeftClickListener.
        if (!TextUtils.isEmpty(ss)) {
            mSeLeftText.setVisibility(VISIBLE);
            mSeLeftText.setText(ss);
            mSeLeftText.setClickable(true);
        } else {
            mSeLeftText.setVisibility(GONE);
        }
    }

    public void setmSeRightText(String ss) {
        if (!TextUtils.isEmpty(ss)) {
            mSeRightText.setVisibility(VISIBLE);
            mSeRightText.setText(ss);
            mSeRightText.setClickable(true);
        } else {
            mSeRightText.setVisibility(GONE);
        }
    }

    public void setSeRightClickListener(OnClickListener click) {
        mSeRightText.setOnClickListener(click);
    }

    public void setmSeLeftTextVisisbility(int visisbility) {
        mSeLeftText.setVisibility(visisbility);
    }

    /**
     * 设置标题栏左面功能描述
     *
     * @param resourceId 标题栏左面功能文字描述ID值
     */
    public void setLeftText(int resourceId) {
        // The id is resolved to decide whether to show the text, unlike the right-side setters,
        // which test for -1. An id that does not exist makes getString throw.
        if (!TextUtils.isEmpty(getResources().getString(resourceId))) {
            mLeftText.setVisibility(VISIBLE);
            mLeftText.setText(resourceId);
            mLeft.setClickable(true);
        } else {
            mLeftText.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏左面功能图标
     *
     * @param resourceId 标题栏左面功能图标ID值
     */
    public void setLeftIcon(int resourceId) {
        if (resourceId != -1) {
            mLeftImage.setVisibility(VISIBLE);
            // The icon is applied as the view's background rather than its image source, so it
            // stretches to the view's bounds. setRightIcon uses setImageResource instead.
            mLeftImage.setBackgroundResource(resourceId);
            mLeft.setClickable(true);
        } else {
            mLeftImage.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏左面功能点击监听
     *
     * @param click 标题栏左面功能点击监听对象
     */
    public void setLeftClickListener(OnClickListener click) {
        mLeft.setOnClickListener(click);
    }

    public void setSeLeftClickListener(OnClickListener click) {
        mSeLeftText.setOnClickListener(click);
    }

    public void setRightText(String rightString) {
        if (!TextUtils.isEmpty(rightString)) {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(rightString);
            mRight.setClickable(true);
        } else {
            mRightText.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏右面功能文字描述
     *
     * @param resourceId 标题栏右面功能文字描述ID值
     */
    public void setRightText(int resourceId) {
        // -1 is the hide sentinel. Any other value is passed to setText as a string resource id.
        if (resourceId != -1) {
            mRightText.setVisibility(VISIBLE);
            mRightText.setText(resourceId);
            mRight.setClickable(true);
        } else {
            mRightText.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏右面功能图标
     *
     * @param resourceId 标题栏右面功能图标ID值
     */
    public void setRightIcon(int resourceId) {
        if (resourceId != -1) {
            mRightImage.setVisibility(VISIBLE);
            mRightImage.setImageResource(resourceId);
            mRight.setClickable(true);
        } else {
            mRightImage.setVisibility(GONE);
        }
    }

    public int getRightIconVisiable() {
        // Returns View.VISIBLE, INVISIBLE or GONE, which reflects the last setRightIcon call
        // unless something else changed it.
        return mRightImage.getVisibility();
    }

    /**
     * 设置标题栏右上角功能文字描述
     *
     * @param resourceId 标题栏右上角功能文字描述ID值
     */
    public void setRightIconCheckBoxText(int resourceId) {
        if (resourceId != -1) {
            mCheckBoxRight.setVisibility(VISIBLE);
            mCheckBoxRight.setText(resourceId);
            mRight.setClickable(true);
        } else {
            mCheckBoxRight.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏右上角功能图标
     *
     * @param resourceId 标题栏右上角功能图标ID值
     */
    public void setRightIconCheckBoxIcon(int resourceId) {
        if (resourceId != -1) {
            mCheckBoxRight.setVisibility(VISIBLE);
            // Clearing the background leaves the button drawable as the checkbox's only visible
            // artwork.
            mCheckBoxRight.setBackground(null);
            mCheckBoxRight.setButtonDrawable(resourceId);
            mRight.setClickable(true);
        } else {
            mCheckBoxRight.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏右上角CheckBox点击监听
     *
     * @param click 右上角CheckBox点击监听对象
     */
    public void setRightCheckBoxListener(OnClickListener click) {
        mCheckBoxRight.setOnClickListener(click);
    }

    public void setRightCheckBoxCheck(boolean check) {
        mCheckBoxRight.setChecked(check);
    }

    /**
     * 设置标题栏右面功能是否可以点击
     *
     * @param enable 标题栏右面功能是否可点击
     */
    public void setRightEnable(boolean enable) {
        // The icon and the container are disabled so that they stop reacting to taps. The text is
        // only disabled, and its clickability is left unchanged.
        mRightImage.setEnabled(enable);
        mRightImage.setClickable(enable);

        mRightText.setEnabled(enable);

        mRight.setEnabled(enable);
    }

    /**
     * 设置标题栏右面二级菜单图标
     *
     * @param resourceId 二级菜单图标ID值
     */
    public void setRightMenuIcon(int resourceId) {
        if (resourceId != -1) {
            mMenuImage.setVisibility(VISIBLE);
            // Unlike the other right-side setters, this does not touch mRight. The menu icon gets
            // its own handler from setRightMenuClickListener.
            mMenuImage.setImageDrawable(getResources().getDrawable(resourceId));
        } else {
            mMenuImage.setVisibility(GONE);
        }
    }

    /**
     * 设置标题栏右面二级菜单点击监听
     *
     * @param click 二级菜单的点击事件
     */
    public void setRightMenuClickListener(OnClickListener click) {
        mMenuImage.setOnClickListener(click);
    }

    public void setRightClickListener(OnClickListener click) {
        // The same listener goes on the container and the icon. Setting a listener makes the icon
        // clickable, so taps on the icon fire it directly instead of passing up to mRight.
        mRight.setOnClickListener(click);
        mRightImage.setOnClickListener(click);
    }

    public void setLongClickListener(OnLongClickListener longClickListener) {
        mRight.setOnLongClickListener(longClickListener);
    }

    /**
     * 设置标题栏背景
     *
     * @param resourceId 标题栏背景图标ID值
     */
    public void setTitleBackground(int resourceId) {
        mBackground.setBackgroundResource(resourceId);
    }

    public void setTitleBackgroundColor(int color) {
        // The image is replaced with a transparent drawable so that the colour set behind it
        // shows. A later refreshView() or receiver callback with a stored address loads the image
        // over it again.
        mMenuBg.setImageResource(R.drawable.transparent_bg);
        mMenuBg.setBackgroundColor(color);
    }

    /**
     * 设置标题文字颜色
     *
     * @param value int类型的颜色值，建议使用Color中提供的颜色值
     */
    public void setTitleColor(int value) {
        mName.setTextColor(value);
    }

    /**
     * 设置左侧第二个文字的颜色
     *
     * @param value int类型的颜色值，建议使用Color中提供的颜色值
     */
    public void setSeLeftTextColor(int value) {
        mSeLeftText.setTextColor(value);
    }

    public void setmLeftTextColor(int value) {
        mLeftText.setTextColor(value);
    }
    public void setmRightTextColor(int value) {
        mRightText.setTextColor(value);
    }
    /**
     * @param listener 搜索点击监听
     * @描述 右上角的搜索功能
     */
    public void setShowSearch(final android.view.View.OnClickListener listener) {
        // Calling this makes the search view visible. With a null listener the view is shown but
        // taps do nothing. The listener always receives searchIv as its view.
        searchIv.setVisibility(VISIBLE);
        searchIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(searchIv);
                }
            }
        });
    }
}
