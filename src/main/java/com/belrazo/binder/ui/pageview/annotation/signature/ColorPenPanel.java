/*
 * Builds a vertical panel in code, with a pen-size row (a label and a seek bar) above a row of
 * eight round color swatches, and reports the user's choices to one registered OnPanelListener.
 * Every constructor runs initLayout, which creates and adds the size row and then the color row.
 * The seek bar's progress range of 0 to 19 is shown and reported as pen sizes 1 to 20 by adding
 * one. A swatch click clears the selection on all eight buttons, then reports that swatch's color
 * and marks it selected, but only when a listener is set.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrazo.binder.R;

public class ColorPenPanel extends LinearLayout implements OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Palette in index order: colorButtonN is filled with MXCOLORS[N], and SignatureFragment uses
     * index 0 as its starting stroke color.
     */
    public static final int[] MXCOLORS = { 0xff202020, 0xff333366, 0xffff0000, 0xff0066de,
            0xffff9900, 0xff00cc00, 0xffffff00, 0xff8b00ff };

    private TextView penSizeLabel;
    private SeekBar penSizeSeekBar;

    private ColorRoundButton colorButton0;
    private ColorRoundButton colorButton1;
    private ColorRoundButton colorButton2;
    private ColorRoundButton colorButton3;
    private ColorRoundButton colorButton4;
    private ColorRoundButton colorButton5;
    private ColorRoundButton colorButton6;
    private ColorRoundButton colorButton7;

    private OnPanelListener listener;

    /**
     * Assigned by createSizeRow, which initLayout must call before it adds this row.
     */
    LinearLayout sizeRow;
    private LinearLayout colorRow;

    public interface OnPanelListener {
        public void onColorChanged(int newColor);

        public void onPenSizeChanged(int newSize);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        this.listener = listener;
    }

    public ColorPenPanel(Context context) {
        super(context);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ColorPenPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        setOrientation(VERTICAL);

        createSizeRow();

        this.addView(sizeRow);
        // This one params object, with 20 px margins above and below, is applied to both rows.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, 20, 0, 20);
        sizeRow.setLayoutParams(lps);

        createColorRow();

        this.addView(colorRow);

        colorRow.setLayoutParams(lps);

    }

    private void createSizeRow() {
        sizeRow = new LinearLayout(getContext());
        sizeRow.setOrientation(HORIZONTAL);

        penSizeLabel = new TextView(getContext());
        penSizeLabel.setText("Pen Size:");
        sizeRow.addView(penSizeLabel);
        // The label is vertically centred in the row and gets 20 px of space on each side.
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER_VERTICAL;
        lps.setMargins(20, 0, 20, 0);
        penSizeLabel.setLayoutParams(lps);

        penSizeSeekBar = new SeekBar(getContext());
        LayoutParams lps1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        penSizeSeekBar.setLayoutParams(lps1);
        penSizeSeekBar.setOnSeekBarChangeListener(this);
        sizeRow.addView(penSizeSeekBar);
        // Progress runs from 0 to 19; onProgressChanged adds one, so the user sees and reports
        // sizes 1 to 20.
        penSizeSeekBar.setMax(19);
    }

    private void createColorRow() {
        colorRow = new LinearLayout(getContext());
        colorRow.setOrientation(HORIZONTAL);
        // All eight buttons share this params object; width WRAP_CONTENT with weight 1 splits the
        // row's spare width equally among them.
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps.setMargins(5, 5, 5, 5);
        lps.weight = 1;

        // Buttons are added from index 7 down to 0, so MXCOLORS[7] is leftmost and MXCOLORS[0] is
        // rightmost.
        colorButton7 = new ColorRoundButton(getContext());
        colorButton7.setFilledColor(MXCOLORS[7]);
        colorButton7.setLayoutParams(lps);
        colorRow.addView(colorButton7);
        colorButton7.setOnClickListener(this);

        colorButton6 = new ColorRoundButton(getContext());
        colorButton6.setFilledColor(MXCOLORS[6]);
        colorButton6.setLayoutParams(lps);
        colorRow.addView(colorButton6);
        colorButton6.setOnClickListener(this);

        colorButton5 = new ColorRoundButton(getContext());
        colorButton5.setFilledColor(MXCOLORS[5]);
        colorButton5.setLayoutParams(lps);
        colorRow.addView(colorButton5);
        colorButton5.setOnClickListener(this);

        colorButton4 = new ColorRoundButton(getContext());
        colorButton4.setFilledColor(MXCOLORS[4]);
        colorButton4.setLayoutParams(lps);
        colorRow.addView(colorButton4);
        colorButton4.setOnClickListener(this);

        colorButton3 = new ColorRoundButton(getContext());
        colorButton3.setFilledColor(MXCOLORS[3]);
        colorButton3.setLayoutParams(lps);
        colorRow.addView(colorButton3);
        colorButton3.setOnClickListener(this);

        colorButton2 = new ColorRoundButton(getContext());
        colorButton2.setFilledColor(MXCOLORS[2]);
        colorButton2.setLayoutParams(lps);
        colorRow.addView(colorButton2);
        colorButton2.setOnClickListener(this);

        colorButton1 = new ColorRoundButton(getContext());
        colorButton1.setFilledColor(MXCOLORS[1]);
        colorButton1.setLayoutParams(lps);
        colorRow.addView(colorButton1);
        colorButton1.setOnClickListener(this);

        colorButton0 = new ColorRoundButton(getContext());
        colorButton0.setFilledColor(MXCOLORS[0]);
        colorButton0.setLayoutParams(lps);
        colorRow.addView(colorButton0);
        colorButton0.setOnClickListener(this);
    }

    /**
     * The value becomes the progress as given, without subtracting one, and the seek bar clamps it
     * to its 0 to 19 range. setProgress can fire onProgressChanged with fromUser false, which
     * writes progress + 1 to the label; the label is then set again below, so it shows
     * defaultSize. For example, 12 gives progress 12 and a label built from 12.
     */
    public void setStrokeWidth(int defaultSize) {
        if (penSizeSeekBar != null) {
            penSizeSeekBar.setProgress(defaultSize);
        }

        if (penSizeLabel != null) {
            // R.string.Pen_Size is a format string that takes the size as its argument.
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, defaultSize));
        }
    }

    public void setSelectedColor(int defaultColor) {

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onClick(View v) {
        // Clearing every button first means at most one swatch stays selected after the click.
        colorButton7.setSelected(false);
        colorButton6.setSelected(false);
        colorButton5.setSelected(false);
        colorButton4.setSelected(false);
        colorButton3.setSelected(false);
        colorButton2.setSelected(false);
        colorButton1.setSelected(false);
        colorButton0.setSelected(false);

        // With no listener, the click only clears the selection: no color is reported and no
        // button is re-selected.
        if (this.listener != null) {
            // Only the eight color buttons register this panel as their click listener, so v is
            // always a ColorRoundButton.
            ColorRoundButton btn = (ColorRoundButton) v;
            this.listener.onColorChanged(btn.getFilledColor());
            btn.setSelected(true);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.listener != null) {
            // Only user drags reach the listener, so programmatic changes such as setStrokeWidth
            // are not sent back to it.
            if (fromUser) {
                this.listener.onPenSizeChanged(progress + 1);
            }
        }
        // The label updates for both user and programmatic changes; for example, progress 0 shows
        // size 1 and progress 19 shows size 20.
        if (penSizeLabel != null) {
            penSizeLabel.setText(getContext().getString(R.string.Pen_Size, progress + 1));
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; all the work is done in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
