/*
 * Static helpers that build and fill the rows of the cell menu list. Each row factory inflates
 * row_cell_menu with its own padding and background: top, bottom, standalone, decorated or bare.
 * Each then stores a Holder of the row's child views as the view tag. bindView later reads a
 * CellMenuRowItem into that Holder, and header rows use a separate layout filled by
 * binderHeaderView.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.util.ImagePathUtil;

public class CellMenuRowAdapter {

    public static void binderHeaderView(View view, CellMenuRowItem item) {
        TextView header = (TextView) view.findViewById(R.id.tv_header_title);
        header.setText(item.mHeaderTitle);
    }

    /**
     * Sets only the left and right padding and keeps the top and bottom values, so the edge
     * padding set by the top or bottom factories survives rebinding. A resource id of 0 means the
     * default row_cell_padding.
     */
    private static void applyPadding(Context context, View view, int paddingResourceId) {
        int padding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        if (paddingResourceId != 0) {
            padding = context.getResources().getDimensionPixelSize(paddingResourceId);
        }
        int paddingBottom = view.getPaddingBottom();
        int paddingTop = view.getPaddingTop();
        view.setPadding(padding, paddingTop, padding, paddingBottom);
    }

    public static void bindView(View view, Holder holder, CellMenuRowItem item, boolean dialogViewShown) {
        applyPadding(view.getContext(), view, item.getPaddingResource());

        if (item.getProvidedLabel() != null) {
            holder.labelView.setText(item.getProvidedLabel());
            View detailDisclosureView = holder.disclosure;
            if (item.isDisclosure()) {
                if (item.getDisclosureResId() != 0) {
                    detailDisclosureView.setBackgroundResource(item.getDisclosureResId());
                }
                detailDisclosureView.setVisibility(View.VISIBLE);
            } else {
                detailDisclosureView.setVisibility(View.GONE);
            }
        }

        // A color of 0 is treated as "not set" and falls back to black, so a fully transparent
        // color cannot be asked for this way.
        if (item.getTextColor() != 0) {
            holder.labelView.setTextColor(item.getTextColor());
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }

        holder.labelView.setText(item.getProvidedLabel());
        holder.setDetailText(item.getProvidedValue());
        holder.disclosure.setVisibility(item.isDisclosure() ? View.VISIBLE : View.GONE);
        if (item.getDisclosureResId() != 0) {
            holder.disclosure.setBackgroundResource(item.getDisclosureResId());
        }
        holder.setSubTitle(item.getSubTitle());
        if (item.getIconPath() != null) {
            holder.setIcon(item.getIconPath());
        }
        // Icon priority is resource id, then path, then default resource, else the icon is hidden.
        // Example: an item with both a path and a nonzero resource id first loads the path above,
        // then shows the resource.
        if (item.getIconResId() != 0) {
            holder.setIconRes(item.getIconResId());
        } else {
            if (item.getIconPath() != null) {
                holder.setIcon(item.getIconPath());
            } else {
                if (item.getDefaultResId() != 0) {
                    holder.setIconRes(item.getDefaultResId());
                } else {
                    holder.showIcon(false);
                }
            }
        }

        if (holder.icon != null) {
            // Rebinding always sets or clears the frame, so a recycled row does not keep the
            // previous item's frame.
            if (item.mbIconFrame) {
                holder.icon.setBackgroundResource(R.drawable.image_frame);
            } else {
                holder.icon.setBackgroundDrawable(null);
            }
        }

        // Items that are not const get a square icon sized by row_cell_icon_height; const items
        // keep whatever layout params the row already has.
        if (!item.isConstItem()) {
            int iconLen = holder.icon.getContext().getResources().getDimensionPixelSize(R.dimen.row_cell_icon_height);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconLen, iconLen);
            holder.icon.setLayoutParams(params);
        }

        // A provided icon resource of 0 hides the detail icon.
        if (item.getProvidedIconRes() == 0) {
            holder.detailIcon.setVisibility(View.GONE);
        } else {
            holder.detailIcon.setVisibility(View.VISIBLE);
            holder.detailIcon.setBackgroundResource(item.getProvidedIconRes());
        }

        CellMenuRowItem.WidgetType widgetType = item.getWidgetType();
        // The item's listener, or none, replaces the previous item's. The checked state is applied
        // after the listener is set.
        if (widgetType == CellMenuRowItem.WidgetType.Switch) {
            holder.switchView.setVisibility(View.VISIBLE);
            holder.switchView.setOnCheckedChangeListener(item.getOnCheckedChangeListener());
            holder.setChecked(item.isChecked());
        } else {
            holder.switchView.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom cell of a group: horizontal padding plus bottom padding, no top padding, and the
     * input_bottom background.
     */
    public static View newBottomView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View cellBackground = convertView.findViewById(R.id.layout_row_cell_menu);
        applyEdgePadding(context, convertView);
        cellBackground.setBackgroundResource(R.drawable.input_bottom);

        newViewWithHolder(convertView);

        return convertView;
    }

    /**
     * Uses row_cell_top_padding for the bottom edge and sets top padding to 0.
     */
    private static void applyEdgePadding(Context context, View convertView) {
        int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        convertView.setPadding(leftRightPadding, 0, leftRightPadding, bottomPadding);
    }

    public static View newStandaloneView(Context context) {
        return newTopView(context, true);
    }

    public static View newTopView(Context context) {
        return newTopView(context, false);
    }

    /**
     * Top padding and zero bottom padding in both cases; only the background differs, input_single
     * for a standalone cell and input_top for the first cell of a group.
     */
    protected static View newTopView(Context context, boolean standalone) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        View cellBackground = convertView.findViewById(R.id.layout_row_cell_menu);

        int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int topPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_top_padding);
        int bottomPadding = 0;
        convertView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);
        if (standalone) {
            cellBackground.setBackgroundResource(R.drawable.input_single);
        } else {
            cellBackground.setBackgroundResource(R.drawable.input_top);
        }

        newViewWithHolder(convertView);

        return convertView;
    }

    public static View newHeaderView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.row_cell_header, null);
    }

    /**
     * Middle row of a group: horizontal padding only, keeping the layout's own cell background.
     */
    public static View newView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int leftRightPadding = context.getResources().getDimensionPixelSize(R.dimen.row_cell_padding);
        int topPadding = 0;
        int bottomPadding = 0;
        convertView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);

        newViewWithHolder(convertView);
        return convertView;
    }

    /**
     * Bare row: no padding, and background resource 0 removes the cell background.
     */
    public static View newOriginalView(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.row_cell_menu, null);
        int leftRightPadding = 0;
        int topPadding = 0;
        int bottomPadding = 0;
        convertView.setPadding(leftRightPadding, topPadding, leftRightPadding, bottomPadding);

        View cellBackground = convertView.findViewById(R.id.layout_row_cell_menu);
        cellBackground.setBackgroundResource(0);

        newViewWithHolder(convertView);
        return convertView;
    }

    /**
     * Every row factory must call this, because CellMenuPreferenceAdapter casts the view tag to
     * Holder when binding. A view id missing from the layout leaves its field null, which the
     * Holder setters check.
     */
    public static void newViewWithHolder(View convertView) {
        Holder holder = new Holder();
        holder.labelView = ((TextView) convertView.findViewById(R.id.tv_row_label));
        holder.detailView = ((TextView) convertView.findViewById(R.id.tv_row_provided_value));
        holder.disclosure = convertView.findViewById(R.id.iv_disclosure_row_simple_text);
        holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_row_subtitle);
        holder.leftIndicator = (ImageView) convertView.findViewById(R.id.iv_left_indicator);
        holder.detailIcon = (ImageView) convertView.findViewById(R.id.iv_provided_icon);
        holder.switchView = (Switch) convertView.findViewById(R.id.btn_switch);

        convertView.setTag(holder);
    }

    /**
     * Caches the row's child views so binding does not search the view tree again on every scroll.
     */
    public static class Holder {
        public TextView labelView;
        public TextView detailView;
        public View disclosure;
        public ImageView icon;
        public TextView subTitleView;
        public ImageView leftIndicator;
        public ImageView detailIcon;
        public Switch switchView;

        /**
         * A null detail hides the view; otherwise the text is shown in a fixed dark blue (33, 63,
         * 125).
         */
        public void setDetailText(CharSequence detail) {
            if (detailView == null) {
                return;
            }
            if (detail != null) {
                detailView.setText(detail);
                detailView.setTextColor(Color.rgb(33, 63, 125));
                detailView.setVisibility(View.VISIBLE);
            } else {
                detailView.setVisibility(View.GONE);
            }
        }

        /**
         * A null path or missing icon view leaves the icon unchanged; the path is turned into a
         * Uri by ImagePathUtil before loading.
         */
        public void setIcon(CharSequence path) {
            if (icon != null && path != null) {
                Uri uri = ImagePathUtil.toUri(path.toString());
                icon.setImageURI(uri);
                icon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Also makes the icon visible, undoing an earlier showIcon(false) on a recycled row.
         */
        public void setIconRes(int resId) {
            if (icon != null) {
                icon.setImageResource(resId);
                icon.setVisibility(View.VISIBLE);
            }
        }

        public void showIcon(boolean visible) {
            if (icon != null) {
                icon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * A null label hides the label view instead of clearing its text.
         */
        public void setLabelText(String label) {
            if (labelView == null) {
                return;
            }
            if (label != null) {
                labelView.setText(label);
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        /**
         * A null subtitle hides the subtitle view, so a recycled row does not show the previous
         * item's subtitle.
         */
        public void setSubTitle(CharSequence subTitle) {
            if (subTitleView == null) {
                return;
            }
            if (subTitle != null) {
                subTitleView.setText(subTitle);
                subTitleView.setVisibility(View.VISIBLE);
            } else {
                subTitleView.setVisibility(View.GONE);
            }
        }

        /**
         * No-op when the layout has no switch view.
         */
        public void setChecked(boolean isChecked) {
            if (switchView != null) {
                switchView.setChecked(isChecked);
            }
        }
    }
}
