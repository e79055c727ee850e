package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Stand-in for preference-v7's Preference (preference-v7 is not served): one row of a preference
 * screen with a key, title, summary, icon and row layout, read from the preference XML's
 * {@code android:} attributes. The row shows them in its {@code android:id/title},
 * {@code android:id/summary} and {@code android:id/icon} views; a tap goes to its click listener.
 */
public class Preference {
    /** The android: attributes read from the XML, in ascending id order as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.icon, android.R.attr.title, android.R.attr.key,
            android.R.attr.summary, android.R.attr.layout};

    static {
        Arrays.sort(ATTRS);
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }

    private final Context context;
    private String key;
    private CharSequence title;
    private CharSequence summary;
    private Drawable icon;
    private int iconResId;
    private int layoutResId = com.alritro.park.R.layout.support_preference;
    private PreferenceManager preferenceManager;
    private PreferenceGroup parent;
    private OnPreferenceClickListener onClickListener;

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
            key = a.getString(indexOf(android.R.attr.key));
            title = a.getText(indexOf(android.R.attr.title));
            summary = a.getText(indexOf(android.R.attr.summary));
            iconResId = a.getResourceId(indexOf(android.R.attr.icon), 0);
            layoutResId = a.getResourceId(indexOf(android.R.attr.layout), defaultLayoutResource());
            a.recycle();
        } else {
            layoutResId = defaultLayoutResource();
        }
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Preference(Context context) {
        this(context, null);
    }

    private static int indexOf(int attr) {
        return Arrays.binarySearch(ATTRS, attr);
    }

    int defaultLayoutResource() {
        return com.alritro.park.R.layout.support_preference;
    }

    public Context getContext() {
        return context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        if (!TextUtils.equals(this.title, title)) {
            this.title = title;
            notifyChanged();
        }
    }

    public void setTitle(int titleResId) {
        setTitle(context.getString(titleResId));
    }

    public CharSequence getSummary() {
        return summary;
    }

    public void setSummary(CharSequence summary) {
        if (!TextUtils.equals(this.summary, summary)) {
            this.summary = summary;
            notifyChanged();
        }
    }

    public void setSummary(int summaryResId) {
        setSummary(context.getString(summaryResId));
    }

    public void setIcon(int iconResId) {
        if (this.iconResId != iconResId || icon != null) {
            this.iconResId = iconResId;
            this.icon = null;
            notifyChanged();
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        this.iconResId = 0;
        notifyChanged();
    }

    public Drawable getIcon() {
        if (icon == null && iconResId != 0) {
            icon = context.getResources().getDrawable(iconResId, context.getTheme());
        }
        return icon;
    }

    public void setLayoutResource(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResource() {
        return layoutResId;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        this.onClickListener = listener;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public SharedPreferences getSharedPreferences() {
        return preferenceManager == null ? null : preferenceManager.getSharedPreferences();
    }

    /** Called when the preference is added to a screen of the manager. */
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    void setParent(PreferenceGroup parent) {
        this.parent = parent;
    }

    PreferenceGroup getParent() {
        return parent;
    }

    /** Shows the title, summary and icon in the row's standard views. */
    public void onBindViewHolder(PreferenceViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });
        View titleView = holder.findViewById(android.R.id.title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
        View summaryView = holder.findViewById(android.R.id.summary);
        if (summaryView instanceof TextView) {
            ((TextView) summaryView).setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }
        View iconView = holder.findViewById(android.R.id.icon);
        if (iconView instanceof ImageView) {
            Drawable drawable = getIcon();
            ((ImageView) iconView).setImageDrawable(drawable);
            iconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Only the click listener runs here. In preference-v7, performClick also ignores disabled
     * preferences, calls onClick and passes unhandled clicks to the manager's tree click listener.
     */
    public void performClick() {
        if (onClickListener != null) {
            onClickListener.onPreferenceClick(this);
        }
    }

    /** Redraws this preference's row. */
    protected void notifyChanged() {
        if (preferenceManager != null) {
            preferenceManager.notifyChanged(this);
        }
    }

    /** Rebuilds the list of rows (a preference was added or removed). */
    protected void notifyHierarchyChanged() {
        if (preferenceManager != null) {
            preferenceManager.notifyHierarchyChanged();
        }
    }
}
