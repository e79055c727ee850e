/*
 * Preference row showing a progress bar, which takes a value and a total, and an optional unit
 * label. The setters only store values and request a rebind; onBindViewHolder then pushes them
 * into the newly found views, so updates made before the row is visible are not lost.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.widget.InvertedTextProgressbar;

public class ProgressPreference extends Preference {

    private InvertedTextProgressbar progressBar;
    private TextView unitView;

    /**
     * 0 means no unit; the label is then made INVISIBLE and keeps its space.
     */
    private int unitTextResId;

    /**
     * Stored without range checks; on bind the bar gets the total as its maximum and 0 as its
     * minimum.
     */
    private long progressValue;
    private long progressTotal;

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLayout(context);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLayout(context);
    }

    public ProgressPreference(Context context) {
        super(context);
        applyLayout(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        progressBar = (InvertedTextProgressbar)holder.findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setMaxProgress(progressTotal);
            progressBar.setMinProgress(0L);
            // The normal and inverted text paints are both right-aligned so the two text layers
            // line up.
            progressBar.getTextPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.getTextInvertedPaint().setTextAlign(Paint.Align.RIGHT);
            progressBar.setProgress(progressValue);
        }

        unitView = (TextView)holder.findViewById(R.id.tv_unit);
        if (unitView != null) {
            if (unitTextResId != 0) {
                unitView.setText(unitTextResId);
            }
            // INVISIBLE rather than GONE keeps the row's layout the same whether or not a unit is
            // shown.
            unitView.setVisibility(unitTextResId != 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Every call requests a rebind, even when the id has not changed.
     */
    public void setUnitText(int resId) {
        unitTextResId = resId;
        super.notifyChanged();
    }

    public void setProgress(long value, long total) {
        progressValue = value;
        progressTotal = total;

        notifyChanged();
    }

    private void applyLayout(Context context) {
        super.setLayoutResource(R.layout.layout_progress_pref);
    }
}
