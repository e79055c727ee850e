/*
 * Edits the text of an SVG textarea element in place on the page. refresh copies the element's
 * colour, size, typeface and contents into the view. Every text change then writes the contents
 * and a measured size back into the element and asks the DrawCallback to redraw the drawing layer.
 * Drawing paints an optional outline pass before the fill pass, using the element's own stroke and
 * fill values.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.am.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;

public class MovableEditText extends EditText {

    private SVGTextareaElement textElement;
    private DrawCallback drawCallback;

    public MovableEditText(Context context, SVGTextareaElement element, DrawCallback callback) {
        super(context);
        textElement = element;
        drawCallback = callback;
        setLayerType(EditText.LAYER_TYPE_SOFTWARE, null);
        setPadding(0, 0, 0, 0);
    }

    public void refresh(){
        setTextColor(textElement.getFillColor().intValue());
        // Weight is used as the text size in raw pixels, the same value onDraw puts on the paint.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textElement.getWeight());
        setTypeface(textElement.getTypeface());
        setText(textElement.getContents());
        // Posted so the cursor moves to the end after setText has been applied; setText itself
        // also runs onTextChanged, which writes the contents back.
        post(new Runnable() {
            @Override
            public void run() {
                setSelection(getText().length());
            }
        });
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Skips calls that arrive before the constructor has stored the element.
        if(textElement != null) {
            if (!TextUtils.isEmpty(getText())) {
                // A spec of 0 is UNSPECIFIED, so the view measures to its content. For example, a
                // measured width of 120 makes the element 170 wide. Empty text keeps the previous
                // size.
                measure(0, 0);
                // element width gets 50 pixels beyond the measured width
                textElement.setWidth(getMeasuredWidth() + 50);
                textElement.setHeight(getMeasuredHeight());
            }
            String contents = "";
            if (getText() != null)
                contents = getText().toString();

            textElement.setContents(contents);
            drawCallback.invalidateDrawLayer();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        // setting text size
        paint.setTextSize(textElement.getWeight());
        // setting outline for a text
        if (textElement.getStrokeColor() != null && textElement.getStrokeColor().intValue() != Integer.MIN_VALUE
                && textElement.getStrokeWidth() > 0) {
            setTextColor(textElement.getStrokeColor().intValue());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(textElement.getStrokeWidth());
            super.onDraw(canvas);
        }
        // setting font for text
        setTextColor(textElement.getFillColor().intValue());
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        super.onDraw(canvas);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Shows a Done action on the soft keyboard.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return connection;
    }
}
