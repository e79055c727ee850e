package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * The general table cell: an image, a title with subtitles or an editable subtitle, a right image,
 * a check box and the accessory. Parts left unset stay hidden.
 */
public class UITableCellView extends AbsUITableCellView {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView subtitle2View;
    private EditText editableSubtitleView;
    private ImageView rightImageView;
    private CheckBox checkBox;

    public UITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();
        imageView = (ImageView) findViewById(R.id.image);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        subtitle2View = (TextView) findViewById(R.id.subtitle2);
        editableSubtitleView = (EditText) findViewById(R.id.editable_subtitle);
        rightImageView = (ImageView) findViewById(R.id.right_image);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleResId) {
        titleView.setText(titleResId);
    }

    public void setSubtitle(String subtitle) {
        // A null or empty subtitle hides the line.
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        subtitleView.setText(subtitle);
    }

    public void setSubtitle2(int subtitleResId) {
        // A resId of 0 hides the second subtitle; its old text is left as it was.
        if (subtitleResId == 0) {
            subtitle2View.setVisibility(View.GONE);
        } else {
            subtitle2View.setVisibility(View.VISIBLE);
            subtitle2View.setText(subtitleResId);
        }
    }

    public EditText getEditableSubtitleView() {
        return editableSubtitleView;
    }

    public void setEditableSubtitle(String subtitle) {
        // Shows the field on every call; nothing in this class hides it again.
        editableSubtitleView.setVisibility(View.VISIBLE);
        editableSubtitleView.setText(subtitle);
    }

    public void setImage(int resId) {
        // A resId of 0 hides the image.
        imageView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        imageView.setImageResource(resId);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setRightImage(int resId) {
        // Same rule as setImage: 0 hides the right image.
        rightImageView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        rightImageView.setImageResource(resId);
    }

    public CheckBox getCheckBox() {
        // Asking for the check box makes it visible, so a caller that only reads it still shows
        // it; setChecked does the same.
        checkBox.setVisibility(View.VISIBLE);
        return checkBox;
    }

    public void setChecked(boolean checked) {
        getCheckBox().setChecked(checked);
    }
}
