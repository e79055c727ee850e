package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.pageview.annotation.signature.ColorPenPanel;

/**
 * A row of text style controls for a text annotation or bubble: font, bold, italic, smaller,
 * bigger, font colour, outline colour, alignment and done. Each pick goes to the TextStyleListener.
 */
public class TextStyleSelectView extends LinearLayout implements View.OnClickListener {

    public interface TextStyleListener {
        void onFont(String name);

        void onFontBold(boolean isBold);

        void onFontItalic(boolean isItalic);

        void onFontColor(int color);

        void onOutlineColor(int color);

        void onAlign(String align);

        void onTextEditDone();

        void onFontSizeSmaller();

        void onFontSizeBigger();
    }

    /**
     * Font picks cycle in this order; the names are Typeface family names.
     */
    private static final String[] FONTS = {"sans-serif", "serif", "monospace"};
    /**
     * These values are sent to onAlign and matched case-insensitively in setAlign.
     */
    private static final String[] ALIGNS = {"start", "center", "end"};

    private TextStyleListener listener;
    private TextView fontButton;
    private TextView boldButton;
    private TextView italicButton;
    private TextView fontColorButton;
    private TextView outlineColorButton;
    private TextView alignButton;

    private int fontIndex;
    private int alignIndex;
    /**
     * Starts on the first pen colour and a white outline until setTextTagData sets the text's own.
     */
    private int fontColor = ColorPenPanel.MXCOLORS[0];
    private int outlineColor = Color.WHITE;

    public TextStyleSelectView(Context context) {
        super(context);
        init();
    }

    public TextStyleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFEEEEEE);
        fontButton = addButton(R.string.Text_Style_Font);
        boldButton = addButton(R.string.Text_Style_Bold);
        boldButton.setTypeface(Typeface.DEFAULT_BOLD);
        italicButton = addButton(R.string.Text_Style_Italic);
        italicButton.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // Buttons kept in no field are told apart in onClick by these ids.
        addButton(R.string.Text_Style_Smaller).setId(R.id.text_style_smaller);
        addButton(R.string.Text_Style_Bigger).setId(R.id.text_style_bigger);
        fontColorButton = addButton(R.string.Text_Style_Color);
        outlineColorButton = addButton(R.string.Text_Style_Outline);
        alignButton = addButton(R.string.Text_Style_Align);
        addButton(R.string.Done).setId(R.id.text_style_done);
        // Run only after every button exists, because they write into the buttons.
        updateFont();
        updateAlign();
        updateColors();
    }

    private TextView addButton(int textRes) {
        TextView button = new TextView(getContext());
        button.setText(textRes);
        button.setTextColor(Color.BLACK);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setListener(TextStyleListener listener) {
        this.listener = listener;
    }

    /**
     * Only hides the control; the stored align value stays.
     */
    public void hideAlignButton() {
        alignButton.setVisibility(View.GONE);
    }

    /**
     * Null data leaves the controls as they are; a null font or outline colour keeps the current
     * one.
     */
    public void setTextTagData(TextTagData data) {
        if (data == null) {
            return;
        }
        setFontName(data.mFontName);
        setBold(data.mIsFontBold);
        setItalic(data.mIsFontItalic);
        setAlign(data.mAlign);
        setFontColor(data.mFontColor);
        if (data.mOutlineColor != null) {
            setOutlineColor(data.mOutlineColor);
        }
    }

    public void setFontName(String name) {
        // An unknown or null name falls back to the first font.
        fontIndex = 0;
        for (int i = 0; i < FONTS.length; i++) {
            if (FONTS[i].equals(name)) {
                fontIndex = i;
            }
        }
        updateFont();
    }

    /**
     * The selected state holds the toggle; onClick reads it back.
     */
    public void setBold(boolean bold) {
        boldButton.setSelected(bold);
        boldButton.setBackgroundColor(bold ? Color.LTGRAY : Color.TRANSPARENT);
    }

    public void setItalic(boolean italic) {
        italicButton.setSelected(italic);
        italicButton.setBackgroundColor(italic ? Color.LTGRAY : Color.TRANSPARENT);
    }

    public void setAlign(String align) {
        // An unknown or null value falls back to "start".
        alignIndex = 0;
        for (int i = 0; i < ALIGNS.length; i++) {
            if (ALIGNS[i].equalsIgnoreCase(align)) {
                alignIndex = i;
            }
        }
        updateAlign();
    }

    /**
     * Takes an Integer, so a missing colour (null) keeps the current one.
     */
    public void setFontColor(Integer color) {
        if (color != null) {
            fontColor = color;
            updateColors();
        }
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        updateColors();
    }

    private void updateFont() {
        fontButton.setTypeface(Typeface.create(FONTS[fontIndex], Typeface.NORMAL));
    }

    private void updateAlign() {
        alignButton.setText(getContext().getString(R.string.Text_Style_Align) + ": " + ALIGNS[alignIndex]);
    }

    private void updateColors() {
        fontColorButton.setTextColor(fontColor);
        // A white outline would hardly show on the light grey row, so its button shows grey
        // instead.
        outlineColorButton.setTextColor(outlineColor == Color.WHITE ? Color.GRAY : outlineColor);
    }

    /**
     * Example with four colours: the third gives the fourth and the fourth wraps to the first. A
     * colour not in the list restarts at the first.
     */
    private static int nextColor(int color) {
        int[] colors = ColorPenPanel.MXCOLORS;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                return colors[(i + 1) % colors.length];
            }
        }
        return colors[0];
    }

    @Override
    public void onClick(View v) {
        // Each control updates its own display first, then tells the listener the new value.
        if (v == fontButton) {
            // Cycles sans-serif, serif, monospace, then back to sans-serif.
            fontIndex = (fontIndex + 1) % FONTS.length;
            updateFont();
            if (listener != null) listener.onFont(FONTS[fontIndex]);
        } else if (v == boldButton) {
            // Toggles from the current selected state.
            setBold(!boldButton.isSelected());
            if (listener != null) listener.onFontBold(boldButton.isSelected());
        } else if (v == italicButton) {
            setItalic(!italicButton.isSelected());
            if (listener != null) listener.onFontItalic(italicButton.isSelected());
        } else if (v == fontColorButton) {
            setFontColor(nextColor(fontColor));
            if (listener != null) listener.onFontColor(fontColor);
        } else if (v == outlineColorButton) {
            setOutlineColor(nextColor(outlineColor));
            if (listener != null) listener.onOutlineColor(outlineColor);
        } else if (v == alignButton) {
            alignIndex = (alignIndex + 1) % ALIGNS.length;
            updateAlign();
            if (listener != null) listener.onAlign(ALIGNS[alignIndex]);
        } else if (listener != null) {
            int id = v.getId();
            if (id == R.id.text_style_smaller) {
                listener.onFontSizeSmaller();
            } else if (id == R.id.text_style_bigger) {
                listener.onFontSizeBigger();
            } else if (id == R.id.text_style_done) {
                listener.onTextEditDone();
            }
        }
    }
}
