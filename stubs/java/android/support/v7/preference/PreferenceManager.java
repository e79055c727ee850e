package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.util.LinkedList;
import java.util.Deque;

/**
 * Stand-in for preference-v7's PreferenceManager (preference-v7 is not served): the preferences
 * file of a preference fragment (by default the app's "&lt;package&gt;_preferences"), the inflater
 * of preference XML, and the link from a preference's changes to the fragment's list.
 */
public class PreferenceManager {
    /** Told when a row must be redrawn or the list rebuilt. */
    interface OnChangeListener {
        void onPreferenceChange(Preference preference);

        void onPreferenceHierarchyChange();
    }

    private final Context context;
    private String sharedPreferencesName;
    private int sharedPreferencesMode = Context.MODE_PRIVATE;
    private SharedPreferences sharedPreferences;
    private OnChangeListener listener;

    PreferenceManager(Context context) {
        this.context = context;
        this.sharedPreferencesName = context.getPackageName() + "_preferences";
    }

    public Context getContext() {
        return context;
    }

    public void setSharedPreferencesName(String name) {
        sharedPreferencesName = name;
        sharedPreferences = null;
    }

    public void setSharedPreferencesMode(int mode) {
        sharedPreferencesMode = mode;
        sharedPreferences = null;
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(sharedPreferencesName, sharedPreferencesMode);
        }
        return sharedPreferences;
    }

    void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    void notifyChanged(Preference preference) {
        if (listener != null) {
            listener.onPreferenceChange(preference);
        }
    }

    void notifyHierarchyChanged() {
        if (listener != null) {
            listener.onPreferenceHierarchyChange();
        }
    }

    /**
     * Inflates a preference XML resource. A tag without a dot names a class of this package
     * (PreferenceScreen, PreferenceCategory, Preference), else the class's full name; each is made
     * with its (Context, AttributeSet) constructor. The root must be a PreferenceScreen.
     */
    PreferenceScreen inflateFromResource(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            Deque<PreferenceGroup> groups = new LinkedList<>();
            PreferenceScreen root = null;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    // Every start tag is made into a class here. The library's inflater also reads
                    // intent and extra tags inside a preference, and such a tag fails here: it is
                    // wrapped as an IllegalStateException.
                    Preference preference = create(context, parser.getName(), attrs);
                    if (root == null) {
                        if (!(preference instanceof PreferenceScreen)) {
                            throw new IllegalArgumentException("the root of a preference XML must be a PreferenceScreen");
                        }
                        root = (PreferenceScreen) preference;
                    } else {
                        groups.peek().addPreference(preference);
                    }
                    groups.push(preference instanceof PreferenceGroup ? (PreferenceGroup) preference : null);
                } else if (type == XmlPullParser.END_TAG) {
                    groups.pop();
                }
            }
            return root;
        } catch (Exception e) {
            throw new IllegalStateException("cannot inflate preference XML " + context.getResources().getResourceName(resId), e);
        } finally {
            parser.close();
        }
    }

    private static Preference create(Context context, String tag, AttributeSet attrs) throws Exception {
        String name = tag.indexOf('.') < 0 ? "android.support.v7.preference." + tag : tag;
        Class<?> cls = Class.forName(name, true, context.getClassLoader());
        Constructor<?> ctor = cls.getConstructor(Context.class, AttributeSet.class);
        return (Preference) ctor.newInstance(context, attrs);
    }
}
