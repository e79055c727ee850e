package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.branding.OrgBranding;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Navigation bar with a title (text or image) and left and right buttons. Each side is a
 * ViewSwitcher where child 0 is the text button and child 1 is the image button.
 */
public class ActionBarView extends LinearLayout {

    private View rootView;

    private ViewSwitcher leftSwitcher;
    private ViewSwitcher rightSwitcher;

    private Button leftTextButton;
    private ImageButton leftImageButton;

    private Button rightTextButton;
    private ImageButton rightImageButton;

    private TextView titleView;
    private ImageView titleImage;

    /**
     * True only while the left side shows a back button. Every other left-side change clears it.
     */
    private boolean backOnLeft;

    private View headerBar;

    public ActionBarView(Context context) {
        super(context);
        initViews(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so rootView is this layout and child lookups go through
        // it.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.action_bar_default_v2, this);
        leftTextButton = (Button) rootView.findViewById(R.id.btn_left_text);
        leftImageButton = (ImageButton) rootView.findViewById(R.id.btn_left_image);
        rightTextButton = (Button) rootView.findViewById(R.id.btn_right_text);
        rightImageButton = (ImageButton) rootView.findViewById(R.id.btn_right_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        CalligraphyUtils.applyFontToTextView(context, titleView, "fonts/ProximaNova-Bold.otf");
        // Horizontal scrolling together with setLines(1) and ellipsize END keeps long titles on
        // one truncated line.
        titleView.setHorizontallyScrolling(true);
        titleView.setLines(1);
        leftSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_left);
        rightSwitcher = (ViewSwitcher) rootView.findViewById(R.id.vs_right);
        titleImage = (ImageView) rootView.findViewById(R.id.iv_logo);
        headerBar = rootView.findViewById(R.id.action_bar_header);
        // The header always takes the nav background colour. Foreground colours depend on whether
        // nav customization is enabled.
        headerBar.setBackgroundColor(OrgBranding.getInstance().getNavBgColor());
        if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
            leftTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getNavFgColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
            titleView.setTextColor(OrgBranding.getInstance().getNavFgColor());
        } else {
            leftTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            leftImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
            rightTextButton.setTextColor(OrgBranding.getInstance().getBrandingColor());
            rightImageButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
    }

    /**
     * 设置Headerbar的颜色
     *
     * @param color 颜色值
     */
    public void setHeaderbarBackgroundColor(@ColorInt int color) {
        headerBar.setBackgroundColor(color);
    }

    /**
     * 设置左边Button的字体颜色
     * @param color
     */
    public void setLeftButtonTextColor(@ColorInt int color) {
        if (leftTextButton != null)
            leftTextButton.setTextColor(color);
    }

    /**
     * 设置右边Button的字体颜色
     *
     * @param color
     */
    public void setRightButtonTextColor(@ColorInt int color) {
        if (rightTextButton != null)
            rightTextButton.setTextColor(color);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // One listener serves the whole bar and all four buttons. Callers tell them apart by view
        // id or tag.
        super.setOnClickListener(l);
        leftTextButton.setOnClickListener(l);
        leftImageButton.setOnClickListener(l);
        rightTextButton.setOnClickListener(l);
        rightImageButton.setOnClickListener(l);
    }

    /**
     * Set navigator bar title
     *
     * @param title title text
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Text and image titles are exclusive: showing one always hides the other.
        titleView.setVisibility(VISIBLE);
        titleImage.setVisibility(GONE);
    }

    /**
     * Set navigator bar title
     *
     * @param resId string resource Id
     */
    public void setTitle(@StringRes int resId) {
        titleView.setText(resId);
        titleView.setVisibility(VISIBLE);
        titleImage.setVisibility(GONE);
    }

    /**
     * 设置标题的颜色
     *
     * @param color
     */
    public void setTitleTextColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Set navigator bar image
     *
     * @param resId image resource
     */
    public void setTitleImage(@DrawableRes int resId) {
        titleImage.setImageResource(resId);
        titleImage.setVisibility(VISIBLE);
        titleView.setVisibility(GONE);
    }

    /**
     * Show left button as a image button
     *
     * @param resId button image resource id
     */
    public void showLeftButtonAsImage(@DrawableRes int resId) {
        backOnLeft = false;
        leftImageButton.setImageResource(resId);
        leftSwitcher.setVisibility(VISIBLE);
        // Child 1 is the image button.
        leftSwitcher.setDisplayedChild(1);
    }

    /**
     * Show left button as normal
     *
     * @param textResId button text
     */
    public void showLeftButtonAsNormal(int textResId) {
        showLeftButtonAsNormal(textResId, null);
    }

    /**
     * Show left button as normal
     *
     * @param textResId button text
     * @param tag       action or any contexture
     */
    public void showLeftButtonAsNormal(int textResId, Object tag) {
        // The font is reloaded on every call. The left text button also drops any back-arrow
        // drawable left by the back-button methods.
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        leftTextButton.setTypeface(typeface, Typeface.NORMAL);
        backOnLeft = false;
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        leftTextButton.setText(textResId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(VISIBLE);
        // Child 0 is the text button.
        leftSwitcher.setDisplayedChild(0);
    }

    /**
     * Show right button as image
     *
     * @param resId iamge resource id
     */
    public void showRightButtonAsImage(int resId) {
        rightImageButton.setImageResource(resId);
        rightSwitcher.setVisibility(VISIBLE);
        rightSwitcher.setDisplayedChild(1);
    }

    /**
     * Show right button as normal
     *
     * @param textResId button text
     */
    public void showRightButtonAsNormal(int textResId) {
        showRightButtonAsNormal(textResId, null);
    }

    /**
     * Show right button as normal
     *
     * @param textResId button text
     * @param tag       action or any contexture
     */
    public void showRightButtonAsNormal(int textResId, Object tag) {
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Reg.otf");
        rightTextButton.setTypeface(typeface, Typeface.NORMAL);
        // Typeface is set before the shared helper, so normal and bold differ only in font and
        // style.
        showRightButtonText(textResId, tag);
    }

    /**
     * Show right button as bold
     *
     * @param textResId button text
     */
    public void showRightButtonAsBold(int textResId) {
        showRightButtonAsBold(textResId, null);
    }

    /**
     * Sets the text and tag, then shows the text child. It does not change the typeface.
     */
    private void showRightButtonText(int textResId, Object tag) {
        rightTextButton.setText(textResId);
        rightTextButton.setTag(tag);
        rightSwitcher.setVisibility(VISIBLE);
        rightSwitcher.setDisplayedChild(0);
    }

    /**
     * Show right button as bold
     *
     * @param textResId button text
     * @param tag       action or any contexture
     */
    public void showRightButtonAsBold(int textResId, Object tag) {
        Typeface typeface = TypefaceUtils.load(getContext().getAssets(), "fonts/ProximaNova-Bold.otf");
        rightTextButton.setTypeface(typeface, Typeface.BOLD);
        showRightButtonText(textResId, tag);
    }

    /**
     * Just show left button without any contextual information
     */
    public void showLeftButton() {
        // Only restores visibility. It keeps whichever child and backOnLeft value were set last.
        leftSwitcher.setVisibility(VISIBLE);
    }

    /**
     * Just hide left button without any contextual information
     */
    public void hideLeftButton() {
        backOnLeft = false;
        // INVISIBLE rather than GONE keeps the slot's space, so the title does not shift.
        leftSwitcher.setVisibility(INVISIBLE);
    }

    /**
     * Just show right button without any contextual information
     */
    public void showRightButton() {
        rightSwitcher.setVisibility(VISIBLE);
    }

    /**
     * Just hide right button without any contextual information
     */
    public void hideRightButton() {
        rightSwitcher.setVisibility(INVISIBLE);
    }

    /**
     * Configuration action bar
     *
     * @param configuration simple bar configuration
     */
    public void setActionBarConfiguration(SimpleBarConfiguration configuration) {
        if (configuration != null) {
            configuration.configure(this);
        }
    }

    /**
     * Set action bar height
     *
     * @param height
     */
    public void setHeight(int height) {
        // Zero is ignored. Throws if no layout params exist yet, so this works only after the view
        // is attached to a parent.
        if (height != 0) {
            getLayoutParams().height = height;
        }
    }

    /**
     * Show back button with white icon and black title
     */
    public void showCustomizedBackButton(@StringRes int textResId) {
        // The title is drawn in opaque black.
        showCustomizedBackButton(R.drawable.white_navigatorbar_back, textResId, 0xFF000000);
    }

    /**
     * Show back button with the given icon, title and title color
     */
    public void showCustomizedBackButton(@DrawableRes int iconRes, @StringRes int textResId, @ColorInt int textColor) {
        backOnLeft = true;
        // The back arrow is a left compound drawable on the text button, not the image button.
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        leftTextButton.setText(textResId);
        leftTextButton.setTextColor(textColor);
        leftSwitcher.setVisibility(VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public void showDefaultBackButton(@StringRes int textResId) {
        showDefaultBackButton(null, textResId);
    }

    /**
     * Show normal back action button
     *
     * @param textResId
     * @param tag       Action tag
     */
    public void showDefaultBackButton(Object tag, @StringRes int textResId) {
        backOnLeft = true;
        // The arrow is tinted to match the other buttons' foreground colour.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.blue_navi_back);
        if(OrgBranding.getInstance().isNavCustomizeEnabled()) {
            drawable.setColorFilter(OrgBranding.getInstance().getNavFgColorFilter());
        } else {
            drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        }
        leftTextButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        leftTextButton.setText(textResId);
        leftTextButton.setTag(tag);
        leftSwitcher.setVisibility(VISIBLE);
        leftSwitcher.setDisplayedChild(0);
    }

    public boolean isBackOnLeft() {
        return backOnLeft;
    }
}
