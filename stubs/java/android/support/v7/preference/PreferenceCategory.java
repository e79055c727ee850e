package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for preference-v7's PreferenceCategory (preference-v7 is not served): a titled group
 * whose own row is a header above its preferences.
 */
public class PreferenceCategory extends PreferenceGroup {
    /**
     * Unlike preference-v7's category, which reports itself disabled, this stub's header row stays
     * clickable.
     */
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public PreferenceCategory(Context context) {
        this(context, null);
    }

    @Override
    int defaultLayoutResource() {
        return com.alritro.park.R.layout.support_preference_category;
    }
}
