package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for preference-v7's PreferenceScreen (preference-v7 is not served): the root group of a
 * preference fragment; it has no row of its own.
 */
public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
