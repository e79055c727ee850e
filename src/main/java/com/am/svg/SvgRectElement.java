/*
 * Rectangle element kept as x, y, width, height and corner radii, which it turns into a
 * rounded-rect Path for drawing, into an SVG rect tag with inline style, and into four corner
 * handles for resizing. generatePath and tagGenerate use the same radius rule, and scale,
 * translate and moveHandle each rebuild the path after changing the geometry.
 */
package com.am.svg;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class SvgRectElement extends SvgElement {

    /**
     * rx and ry are scaled together, but only rx feeds the radius used for the path and the tag.
     */
    private float x, y, width, height, rx, ry;

    public SvgRectElement() {
        super();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        SvgRectElement tmp = (SvgRectElement) another;
        this.x = tmp.x;
        this.y = tmp.y;
        this.width = tmp.width;
        this.height = tmp.height;
        this.rx = tmp.rx;
        this.ry = tmp.ry;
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public Type getType() {
        return Type.svgRect;
    }

    @Override
    public String svgAttributes() {

        StringBuffer sb = new StringBuffer();
        // A null stroke or fill color becomes none; otherwise only the red, green and blue
        // channels are written, and opacity is stroke alpha over 255, e.g. alpha 127 gives
        // stroke-opacity 0.498039.
        Integer color = getStrokeColor();
        String rgb = "none";
        if (color != null) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            rgb = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
        String fillColor = "none";
        if (getFillColor() != null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
        // Stroke width is truncated to int and also written as the miter limit; the cap is round
        // only for Paint.Cap.ROUND, any other cap becomes butt, and the join is always round.
        String str = String.format(
                Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, rgb, (getStrokeAlpha() * 1.0 / 0xff), (int) getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt", "round", (int) getStrokeWidth());
        sb.append(str);

        return sb.toString();
    }

    @Override
    public String tagGenerate() {

        // <rect x="200" y="200" rx="20" ry="20" width="150" height="150"

        String str = "";

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();

        // The radius is the smaller of rx and half the shorter side minus 1, floored at 0; e.g.
        // width 150, height 100, rx 80 gives min(80, 49) = 49, while rx 20 stays 20.
        float radius = Math.min(rect.height(), rect.width());
        radius = Math.min(getRx(), radius / 2.0f - 1);
        radius = radius > 0 ? radius : 0;

        // rx and ry are omitted only when both are 0; otherwise the computed radius, derived from
        // rx, is written for both, truncated to int.
        if (rx == 0 && ry == 0)
            str = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) x,
                    (int) y, (int) width, (int) height, svgAttributes());
        else
            str = String.format(Locale.US,
                    "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) x, (int) y,
                    (int) radius, (int) radius, (int) width, (int) height, svgAttributes());

        return str;
    }

    @Override
    public void generatePath() {
        if (path == null)
            path = new Path();
        else
            path.rewind();

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();

        float radius = Math.min(rect.height(), rect.width());
        radius = Math.min(getRx(), radius / 2.0f - 1);
        radius = radius > 0 ? radius : 0;

        // Same radius rule as tagGenerate, used for both corner axes, drawn clockwise.
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        this.setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {

        if (!canDraw())
            return;
        if (path == null)
            generatePath();

        // Only the stroke is painted here; the fill color appears in the SVG style but not on the
        // canvas.
        Paint stroke = createStrokePaint();
        if (stroke != null) {
            canvas.drawPath(path, stroke);
        }
    }

    @Override
    public void scale(float k) {
        super.scale(k);
        x = x * k;
        y = y * k;
        rx = rx * k;
        ry = ry * k;
        width = width * k;
        height = height * k;
        generatePath();
    }

    @Override
    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
        generatePath();
    }

    @Override
    public List<PointF> getHandles() {
        // Corners in the order (x,y), (x,y+height), (x+width,y), (x+width,y+height); moveHandle
        // identifies the grabbed corner by exact equality with these values.
        List<PointF> handles = new ArrayList<PointF>();
        handles.add(new PointF(x, y));
        handles.add(new PointF(x, y + height));
        handles.add(new PointF(x + width, y));
        handles.add(new PointF(x + width, y + height));
        return handles;
    }

    @Override
    public void moveHandle(float x, float y) {
        // The corner that matches mSelectedHandle exactly moves to the new x,y while the opposite
        // corner stays fixed; e.g. x=10, y=10, width=100, height=50 with the (x,y) handle dragged
        // to (20,15) gives width 90, height 45, x 20, y 15, so the right edge stays at 110.
        if (mSelectedHandle.x == this.x && mSelectedHandle.y == this.y) {
            width += mSelectedHandle.x - x;
            height += mSelectedHandle.y - y;
            this.x = x;
            this.y = y;
        } else if (mSelectedHandle.x == this.x && (mSelectedHandle.y == this.y + height)) {
            width += mSelectedHandle.x - x;
            height -= mSelectedHandle.y - y;
            this.x = x;
        } else if (mSelectedHandle.x == this.x + width && mSelectedHandle.y == this.y) {
            width -= mSelectedHandle.x - x;
            height += mSelectedHandle.y - y;
            this.y = y;
        } else if (mSelectedHandle.x == this.x + width && (mSelectedHandle.y == this.y + height)) {
            width -= mSelectedHandle.x - x;
            height -= mSelectedHandle.y - y;
        }
        generatePath();
        // The handle follows the drag so the next call matches the moved corner; if no corner
        // matched, only the handle moves and the rectangle is unchanged.
        mSelectedHandle.x = x;
        mSelectedHandle.y = y;
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Rect;
    }
}
