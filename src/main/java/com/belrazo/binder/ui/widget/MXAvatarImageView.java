package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.util.MXImageLoader;

/**
 * A user's avatar: the picture at the given path, or the user's initials when there is none,
 * with an optional border and an online-presence dot.
 */
public class MXAvatarImageView extends FrameLayout {
    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUND_RECT = 1;

    private final ImageView avatarView;
    private final TextView initialsView;
    private final View presenceView;
    private final GradientDrawable border = new GradientDrawable();
    private final GradientDrawable presence = new GradientDrawable();
    private int shapeType = SHAPE_CIRCLE;
    private int cornerRadius;

    public MXAvatarImageView(Context context) {
        this(context, null);
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Children are added bottom to top: picture, then initials over it, then the presence dot
        // over both.
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initialsView = new TextView(context);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setBackgroundColor(0xFF8E9AAB);
        initialsView.setVisibility(GONE);
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        presenceView = new View(context);
        presence.setShape(GradientDrawable.OVAL);
        presence.setColor(0xFF4CD964);
        presenceView.setBackgroundDrawable(presence);
        presenceView.setVisibility(GONE);
        // The presence dot is 10 dp square, pinned to the bottom end corner.
        int dot = (int) (density * 10);
        addView(presenceView, new LayoutParams(dot, dot, Gravity.BOTTOM | Gravity.END));
        // Only the stroke shows; the border is the foreground, so it is drawn over the picture and
        // the initials.
        border.setColor(Color.TRANSPARENT);
        updateShape();
        setForeground(border);
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public void setAvatarPicture(String path, String initials) {
        showPicture(path, initials, false);
    }

    public void setAvatarPicture2x(String path, String initials) {
        showPicture(path, initials, true);
    }

    private void showPicture(String path, String initials, boolean twice) {
        // Initials show only when there is no path and there are initials; with neither, the empty
        // path still goes to the loader.
        if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(initials)) {
            // Cleared so no earlier picture stays under the initials.
            avatarView.setImageDrawable(null);
            initialsView.setText(initials);
            initialsView.setVisibility(VISIBLE);
            return;
        }
        initialsView.setVisibility(GONE);
        if (twice) {
            MXImageLoader.loadAvatar2x(avatarView, path);
        } else {
            MXImageLoader.loadAvatar(avatarView, path);
        }
    }

    public void setAvatarPictureResource(int resId) {
        initialsView.setVisibility(GONE);
        avatarView.setImageResource(resId);
    }

    public void setAvatarPictureResource(int resId, String initials) {
        // A resId of 0 stands for no resource; then initials are used if given.
        if (resId == 0 && !TextUtils.isEmpty(initials)) {
            showPicture(null, initials, false);
        } else {
            setAvatarPictureResource(resId);
        }
    }

    public void setBorder(int width, int color) {
        border.setStroke(width, color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        // Always a white stroke of the given width.
        border.setStroke(width, Color.WHITE);
        invalidate();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        updateShape();
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
        updateShape();
    }

    private void updateShape() {
        if (shapeType == SHAPE_CIRCLE) {
            border.setShape(GradientDrawable.OVAL);
        } else {
            border.setShape(GradientDrawable.RECTANGLE);
            // The radius is used only for SHAPE_ROUND_RECT; circles ignore it.
            border.setCornerRadius(cornerRadius);
        }
        invalidate();
    }

    public void setIndicatorImageResource(int resId) {
        // This replaces the green oval; the color filter then applies to the new background.
        presenceView.setBackgroundResource(resId);
    }

    public void setIndicatorColorFilter(ColorFilter filter) {
        presenceView.getBackground().setColorFilter(filter);
    }

    public void showPresence(boolean online) {
        presenceView.setVisibility(online ? VISIBLE : GONE);
    }
}
