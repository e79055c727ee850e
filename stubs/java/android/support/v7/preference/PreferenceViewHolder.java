package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Stand-in for preference-v7's PreferenceViewHolder (preference-v7 is not served): the row view of
 * one preference, with its views looked up by id once.
 */
public class PreferenceViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> cache = new SparseArray<>();

    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        View view = cache.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }
}
