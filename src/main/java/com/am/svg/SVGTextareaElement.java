package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Text box annotation written as an SVG textArea tag and drawn through StaticLayout wrapped to the
 * box width.
 */
public class SVGTextareaElement extends SvgElement {

    float x;        //the X coordinate of the position of the text
    float y;        //the Y coordinate of the position of the text
    float width;    //the width of the textArea
    float height;    //the height of the textArea
    String fontName = null;    //the name of the font for the textarea
    String align = null;                //  align value : start, center,  end, justify
    String fontWeight = null; //Normal, Bold
    String fontStyle = null; //Italic
    float weight;            //the weight of the font to use
    String contents = null;    //the contents of the text

    // paint for drawing the text
    private TextPaint textPaint;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private boolean hasStroke;

    @Override
    public Object clone() throws CloneNotSupportedException {
        SVGTextareaElement clone = (SVGTextareaElement) super.clone();
        return clone;
    }

    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        // Throws ClassCastException if the source is not an SVGTextareaElement. Paint is
        // not copied, so the copy recomputes it on draw.
        SVGTextareaElement newElement = (SVGTextareaElement) element;
        this.x = newElement.x;
        this.y = newElement.y;
        this.width = newElement.width;
        this.height = newElement.height;
        this.fontName = newElement.fontName;
        this.align = newElement.align;
        this.alignment = newElement.alignment;
        this.fontWeight = newElement.fontWeight;
        this.fontStyle = newElement.fontStyle;
        this.weight = newElement.weight;
        this.contents = newElement.contents;
    }

    @Override
    public Type getType() {
        return Type.svgText;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public String getFontname() {
        return fontName;
    }

    public void setFontname(String fontname) {
        this.fontName = fontname;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        // A null align is stored as "start"; the later null branch therefore never runs. Values
        // outside start, center, right and end leave the previous alignment unchanged.
        this.align = align;
        if (this.align == null) {
            this.align = "start"; // default
        }
        // "right" is matched case-sensitively but "end" ignores case; both map to ALIGN_OPPOSITE.
        if (this.align == null)
            alignment = Layout.Alignment.ALIGN_NORMAL;
        else if (this.align.equals("start"))
            alignment = Layout.Alignment.ALIGN_NORMAL;
        else if (this.align.equals("center"))
            alignment = Layout.Alignment.ALIGN_CENTER;
        else if (this.align.equals("right"))
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        else if (this.align.equalsIgnoreCase("end"))
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
    }

    public void setFontStyle(String style) {
        this.fontStyle = style;
    }

    public String getFontStyle() {
        return this.fontStyle;
    }

    public void setFontWeight(String weight) {
        this.fontWeight = weight;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public float getWeight() {
        // Unset or non-positive sizes read back as 13, while setWeight stores 20 for the same
        // input, so the two defaults differ.
        return this.weight <= 0 ? 13 : this.weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
        if (this.weight <= 0) {
            this.weight = 20.0f;
        }
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String svgAttributes() {
        StringBuffer aBuffer = new StringBuffer();
        String colorValue = "none";
        // Stroke is written only with a positive width and a colour that is not Integer.MIN_VALUE;
        // otherwise it is "none".
        if (getStrokeWidth() > 0 && getStrokeColor() != null && getStrokeColor().intValue() != Integer.MIN_VALUE) {
            colorValue = StyleSheet.color2SVGColor(getStrokeColor());
        }
        // Locale.US keeps the decimal point in stroke-opacity; alpha 255 gives 1.000000, alpha 128
        // about 0.501961. Null font fields are written as the text "null".
        aBuffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
                StyleSheet.color2SVGColor(getFillColor()), colorValue,
                getStrokeAlpha().intValue() / 255.0f, getFontname(), getFontWeight(),
                getFontStyle(), (int) getWeight(), getAlign()));

        return aBuffer.toString();
    }

    /**
     * Removes x, y, width and height from the shared otherAttributes map itself, so they stay
     * removed after this call.
     */
    public String otherSVGAttributeString() {
        //because will store in different fields, so remove these attributes
        if (otherAttributes == null || otherAttributes.size() == 0)
            return "";

        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("width");
        otherAttributes.remove("height");
        if (otherAttributes.size() == 0) {
            return "";
        }

        Boolean bFirstOne = true;
        StringBuffer aBuffer = new StringBuffer();
        Set<Map.Entry<String, String>> allEntries = otherAttributes.entrySet();
        for (Iterator<Map.Entry<String, String>> i = allEntries.iterator(); i.hasNext(); ) {
            Map.Entry<String, String> aEntry = i.next();
            String key = aEntry.getKey();
            String value = aEntry.getValue();
            if (bFirstOne) {
                bFirstOne = false;
                // Only the first pair gets a leading space; each pair ends with a trailing space.
                aBuffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                aBuffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return aBuffer.toString();
    }

    public String tagGenerate() {
        StringBuffer nBuf = new StringBuffer();
        // Coordinates are truncated to whole numbers, so 10.7 is written as 10.
        nBuf.append(String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ", (int) x, (int) y, (int) width, (int) height));
        nBuf.append(svgAttributes());
        final String otherAttirbutes = otherSVGAttributeString();
        if (otherAttirbutes.length() > 0) {
            nBuf.append(" ");
            nBuf.append(otherAttirbutes);
        }
        nBuf.append(">");
        final String contents = getContents();
        // Contents are XML-escaped so markup characters in the text cannot break the tag.
        if (!TextUtils.isEmpty(contents))
            nBuf.append(StringEscapeUtils.escapeXml(contents));
        nBuf.append("</textArea>");
        return nBuf.toString();
    }

    // generate path from x, y, width and height
    public void generatePath() {
        if (path == null)
            path = new Path();
        else
            path.rewind();
        path.addRect(x, y, x + width, y + height, Path.Direction.CCW);
        setPath(path);
    }

    public boolean isBold() {
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    public void draw(Canvas canvas) {
        // Paint is prepared before the checks so textPaint and hasStroke are current even when
        // nothing is drawn.
        preparePaint();

        if (!canDraw())
            return;

        // StaticLayout needs a positive wrap width; a width below 1 after the int cast would leave
        // no room for text.
        if (width <= 0)
            return;

        if (TextUtils.isEmpty(contents))
            return;

        if (path == null)
            generatePath();
        if (path.isEmpty())
            return;

        //draw out line
        if (hasStroke) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(getStrokeWidth());
            textPaint.setColor(getStrokeColor().intValue());
            // The layout width is truncated to int; the text wraps at that width and can run past
            // height.
            StaticLayout textlayout = new StaticLayout(contents, textPaint, (int) width, alignment, 1.f, 0.f, true);
            canvas.save();
            canvas.translate(x, y);
            textlayout.draw(canvas);
            canvas.restore();
        }

        //draw fill
        canvas.save();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getFillColor().intValue());
        StaticLayout tL = new StaticLayout(contents, textPaint, (int) width, alignment, 1.f, 0.f, true);
        canvas.translate(x, y);
        tL.draw(canvas);
        canvas.restore();
    }

    /**
     * Rebuilds typeface, size and colours on each call, so style changes take effect on the next
     * draw.
     */
    private void preparePaint() {

		/* prepare text color and style
         * bold, italic		 
		 */
          /*
	       Possible composited values	       
	       a. Normal
	       b. Bold
	       c. Italic 
	       d. Bold, Italic 
	       e. Oblique
           */
        if (textPaint == null)
            textPaint = new TextPaint();

        int style = Typeface.NORMAL;
        if (isBold() && isItalic())
            style = Typeface.BOLD_ITALIC;
        else if (isBold())
            style = Typeface.BOLD;
        else if (isItalic())
            style = Typeface.ITALIC;

        hasStroke = false;
        Integer col = getFillColor();
        // Falls back to the stroke colour only if the fill is null; the overridden getFillColor
        // never returns null, so this branch does not run.
        if (col == null)
            col = getStrokeColor();
        if (col != null)
            textPaint.setColor(col.intValue());

        if (getStrokeColor() != null && getStrokeWidth() > 0)
            hasStroke = true;

        //define font		
        if ((fontName == null) || fontName.equals("")) {
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
        } else {
            Typeface anItalicFont = Typeface.create(fontName, style);
            textPaint.setTypeface(anItalicFont);

            // some fonts do not support bold or italic, so fake them on the paint
            textPaint.setFakeBoldText(isBold());
            // A skew of -0.25 slants glyphs to the right, giving a fake italic.
            textPaint.setTextSkewX(isItalic() ? -0.25f : 0f);
        }

        textPaint.setTextSize(getWeight());
        textPaint.setAntiAlias(true);
    }

    /**
     * Returns 0 for empty contents; otherwise the wrapped height at the current width and size.
     */
    public int calculateTextHeight() {
        int height = 0;
        if (!TextUtils.isEmpty(contents)) {
            preparePaint();
            StaticLayout textlayout = new StaticLayout(contents, textPaint, (int) width, alignment, 1.f, 0.f, true);
            height = textlayout.getHeight();
        }
        return height;
    }

    /*
     * Overridden methods from Shape
	 */

    @Override
    public void translate(float x, float y) {
        // Parameters shadow the fields; they are offsets added to the position, after which the
        // path is rebuilt.
        this.x += x;
        this.y += y;
        generatePath();
    }

    @Override
    public void scale(float scaleFactor) {
        // Font size is scaled along with the box: factor 2 turns size 20 at (10,10) into size 40
        // at (20,20).
        super.scale(scaleFactor);
        this.x *= scaleFactor;
        this.y *= scaleFactor;
        this.width *= scaleFactor;
        this.height *= scaleFactor;
        this.weight *= scaleFactor;
        generatePath();
    }

	/*
     * End of Overridden methods from Shape
	 */

    private Paint selectBackgroundPaint;

    private Paint createSelectPaint() {
        // Created once and cached, so a later stroke width change does not reach this paint.
        if (selectBackgroundPaint == null) {
            selectBackgroundPaint = new Paint();
            selectBackgroundPaint.setAntiAlias(true);
            selectBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            selectBackgroundPaint.setStrokeWidth(getStrokeWidth());
            selectBackgroundPaint.setColor(Color.GRAY);
            // Alpha 64 of 255 is about 25% opacity gray.
            selectBackgroundPaint.setAlpha(64);
        }
        return selectBackgroundPaint;
    }

    @Override
    public void drawSelected(Canvas canvas) {
        //draw text
        draw(canvas);

        //add gray background
        RectF area = getBounds();
        canvas.drawRoundRect(area, 20, 20, createSelectPaint());
    }

    public void drawBackgroundForSelect(Canvas canvas) {
        // Path is rebuilt first so getBounds matches the current x, y, width and height.
        generatePath();
        //add gray background
        RectF area = getBounds();
        canvas.drawRoundRect(area, 20, 20, createSelectPaint());
    }

    @Override
    public boolean isValid() {
        // Only empty contents makes the element invalid; zero width or height is still valid.
        return !TextUtils.isEmpty(contents);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Text;
    }

    // return a builtin typeface according to fontName/fontStyle/fontWeight
    public Typeface getTypeface() {
        return getTextTagData().getTypeface();
    }

    public TextTagData getTextTagData() {
        TextTagData textTagData = new TextTagData();
        textTagData.mFontColor = this.getFillColor();
        textTagData.mOutlineColor = this.getStrokeColor();
        textTagData.mIsFontBold = this.isBold();
        textTagData.mIsFontItalic = this.isItalic();
        textTagData.mFontName = this.fontName;
        textTagData.mFontSize = this.getWeight();
        // A null align is reported as "center" here, although setAlign would store "start" for
        // null.
        textTagData.mAlign = this.align == null ? "center" : this.align;
        textTagData.mStrokeWidth = this.getStrokeWidth();
        return textTagData;
    }

    public void applyTextTagData(TextTagData textTagData) {
        this.setFillColor(textTagData.mFontColor);

        // Integer.MIN_VALUE is treated like null and clears the outline colour.
        if (textTagData.mOutlineColor != null && textTagData.mOutlineColor.intValue() != Integer.MIN_VALUE) {
            this.setStrokeColor(textTagData.mOutlineColor);
        } else {
            this.setStrokeColor(null);
        }

        // Writes lowercase "bold" and "italic"; isBold and isItalic compare ignoring case, so
        // these still match.
        this.setFontWeight(textTagData.mIsFontBold ? "bold" : "normal");
        this.setFontStyle(textTagData.mIsFontItalic ? "italic" : "normal");

        this.setWeight(textTagData.mFontSize);
        this.setFontname(textTagData.mFontName);
        this.setAlign(textTagData.mAlign);
        this.setStrokeWidth(textTagData.mStrokeWidth);

    }

    @Override
    public Integer getFillColor() {
        // A missing fill colour reads as black, so callers never get null from this method.
        if (super.getFillColor() == null)
            return Color.BLACK;
        else
            return super.getFillColor().intValue();
    }
}
