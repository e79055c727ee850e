package android.support.v7.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for preference-v7's PreferenceFragmentCompat (preference-v7 is not served): a fragment
 * that shows a preference screen as a list. onCreate makes its PreferenceManager and calls
 * onCreatePreferences, where the subclass inflates its preference XML. Its view is the layout
 * that the theme's {@code preferenceTheme} style names with {@code android:layout}, else a plain
 * one; the list goes into that layout's {@code android:id/list_container}. A category's row heads
 * its preferences' rows; a change to a preference redraws its row.
 */
public abstract class PreferenceFragmentCompat extends Fragment implements PreferenceManager.OnChangeListener {
    public static final String ARG_PREFERENCE_ROOT = "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private RecyclerView list;
    private final PreferenceAdapter adapter = new PreferenceAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(getContext());
        preferenceManager.setOnChangeListener(this);
        String rootKey = getArguments() == null ? null : getArguments().getString(ARG_PREFERENCE_ROOT);
        onCreatePreferences(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(fragmentLayout(inflater.getContext()), container, false);
        ViewGroup listContainer = (ViewGroup) view.findViewById(android.R.id.list_container);
        if (listContainer == null) {
            throw new IllegalStateException("the preference fragment layout has no android:id/list_container");
        }
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        listContainer.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter.rebuild();
        return view;
    }

    private static int fragmentLayout(Context context) {
        TypedValue value = new TypedValue();
        // Without a preferenceTheme, this stub falls back to a plain layout. Preference-v7's
        // fragment throws in onCreate instead.
        if (context.getTheme().resolveAttribute(com.alritro.park.R.attr.preferenceTheme, value, true)
                && value.resourceId != 0) {
            TypedArray a = context.obtainStyledAttributes(value.resourceId, new int[] {android.R.attr.layout});
            int layout = a.getResourceId(0, 0);
            a.recycle();
            if (layout != 0) {
                return layout;
            }
        }
        return com.alritro.park.R.layout.support_preference_list_fragment;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public RecyclerView getListView() {
        return list;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        preferenceScreen = screen;
        if (screen != null) {
            screen.onAttachedToHierarchy(preferenceManager);
        }
        adapter.rebuild();
    }

    /** Inflates the preference XML and adds its preferences to the screen (the first one becomes the screen). */
    public void addPreferencesFromResource(int preferencesResId) {
        // The new preferences are moved one at a time into the existing screen. Index 0 is always
        // taken because each removal shifts the rest down.
        PreferenceScreen inflated = preferenceManager.inflateFromResource(getContext(), preferencesResId);
        if (preferenceScreen == null) {
            setPreferenceScreen(inflated);
            return;
        }
        while (inflated.getPreferenceCount() > 0) {
            Preference preference = inflated.getPreference(0);
            inflated.removePreference(preference);
            preferenceScreen.addPreference(preference);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }

    @Override
    public void onPreferenceChange(Preference preference) {
        int position = adapter.rows.indexOf(preference);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onPreferenceHierarchyChange() {
        adapter.rebuild();
    }

    /** The rows of the screen: each preference in order, a group's row before its preferences' rows. */
    private final class PreferenceAdapter extends RecyclerView.Adapter<PreferenceViewHolder> {
        final List<Preference> rows = new ArrayList<>();

        void rebuild() {
            rows.clear();
            if (preferenceScreen != null) {
                addRows(preferenceScreen);
            }
            notifyDataSetChanged();
        }

        private void addRows(PreferenceGroup group) {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference preference = group.getPreference(i);
                rows.add(preference);
                if (preference instanceof PreferenceGroup) {
                    addRows((PreferenceGroup) preference);
                }
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the layout id alone, so rows with the same layout share holders.
            // Preference-v7 also keys on the widget layout and the class.
            return rows.get(position).getLayoutResource();
        }

        @Override
        public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreferenceViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            rows.get(position).onBindViewHolder(holder);
        }
    }
}
