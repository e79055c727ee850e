/*
 * Models an SVG ellipse by its center and two radii, keeping a Path oval in step with them.
 * generatePath builds the oval from the current fields and refreshes the inherited bounding
 * rectangle, and every scale, translate and handle move ends by calling it. Four corner handles on
 * the ellipse's box let the user resize it: moveHandle keeps the opposite corner fixed and
 * recomputes the center and radii from the dragged point. svgAttributes and tagGenerate write the
 * shape back out as an ellipse tag with an inline style.
 */
package com.am.svg;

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

@SuppressWarnings("serial")
public class SvgEllipseElement extends SvgElement {

    private float cx;
    private float cy;
    private float rx;
    private float ry;
    /**
     * The cast requires the source to be an ellipse; the four geometry fields are copied after the
     * shared fields so the copy matches the source exactly.
     */
    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        SvgEllipseElement tmp = (SvgEllipseElement)another;
        this.cx=tmp.cx;
        this.cy=tmp.cy;
        this.rx=tmp.rx;
        this.ry=tmp.ry;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgEllipseElement object = (SvgEllipseElement) super.clone();
        return object;
    }

    public float getCx() {
        return cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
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
        return Type.svgEllipse;
    }

    @Override
    public String svgAttributes() {
        // A missing stroke or fill colour is written as "none". stroke-opacity is alpha/255 with
        // six decimals (128 gives 0.501961). The stroke width is truncated to an integer and also
        // used as the miter limit. Only ROUND maps to "round"; every other cap is written as
        // "butt".
        StringBuffer buffer = new StringBuffer();
        String strokeColor = "none";
        if (getStrokeColor() != null) {
            int red = Color.red(getStrokeColor());
            int green = Color.green(getStrokeColor());
            int blue = Color.blue(getStrokeColor());
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
        String fillColor = "none";
        if (getFillColor()!=null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
        buffer.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor,
                strokeColor,
                getStrokeAlpha() * 1.0 / 255,
                (int)getStrokeWidth(),
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt", "round", (int)getStrokeWidth()
        ));
        return buffer.toString();
    }


    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<ellipse ");
        // "%.0f" rounds coordinates to whole numbers, so fractional positions are lost on output,
        // for example 10.4 → "10".
        buffer.append(String.format(Locale.US,"cx=\"%.0f\" cy=\"%.0f\" ", cx, cy));
        buffer.append(String.format(Locale.US,"rx=\"%.0f\" ry=\"%.0f\" ", rx, ry));
        buffer.append(svgAttributes());
        buffer.append(" />");
        return buffer.toString();
    }

    // MARK generate path
    @Override
    public void generatePath() {
        // Rewinding reuses the existing Path object, which is shared by reference with any element
        // copied from this one.
        if (path == null) {
            path = new Path();
        }else {
            path.rewind();
        }

        RectF oval = new RectF();
        oval.top    = getCy()-getRy();
        oval.bottom = getCy()+getRy();
        oval.left   = getCx()-getRx();
        oval.right  = getCx()+getRx();

        path.addOval(oval, Path.Direction.CCW);
        // setPath is called even when the object is unchanged, so the bounding rectangle is
        // recomputed from the new oval.
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the outline is drawn; a fill colour is not painted here, and nothing is drawn when
        // there is no stroke colour.
        if (canDraw()) {
            if (path == null) {
                generatePath();
            }
            Paint paint = createStrokePaint();
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
        }
    }

    //MARK scale

    @Override
    public void scale(float factor) {
        // Scales about the canvas origin, not the ellipse's center: cx 10 with factor 2 becomes 20
        // as well as rx doubling.
        super.scale(factor);
        cx  = cx*factor;
        cy  = cy*factor;
        rx  = rx*factor;
        ry  = ry*factor;
        generatePath();
    }

    @Override
    public void translate(float tx, float ty) {
        cx += tx;
        cy += ty;
        generatePath();
    }

    //MARK handle

    @Override
    public List<PointF> getHandles() {
        // Corner order is top-left, bottom-left, bottom-right, top-right; the points are fresh
        // objects, so mSelectedHandle holds a copy rather than a live link to the geometry.
        final int HandleCount = 4;
        List<PointF> handles;
        handles = new ArrayList<PointF>(HandleCount);
        handles.add(new PointF(cx-rx, cy-ry));
        handles.add(new PointF(cx-rx, cy+ry));
        handles.add(new PointF(cx+rx, cy+ry));
        handles.add(new PointF(cx+rx, cy-ry));

        return handles;
    }

    @Override
    public void moveHandle(float toX, float toY) {
        // The selected handle is matched by exact float equality against the current corners,
        // which holds because each branch rewrites mSelectedHandle to the new corner. Example: cx
        // 50, cy 40, rx 20, ry 10 with the top-left handle dragged to (10,20) keeps (70,50) fixed,
        // giving cx 40, cy 35, rx 30, ry 15, and the handle moves to (10,20).
        float left  = cx-rx;
        float top   = cy-ry;
        float right  = cx+rx;
        float bottom  = cy+ry;
        if (mSelectedHandle.x == left && mSelectedHandle.y == top) {
            cx = (toX+right)/2;
            cy = (toY+bottom)/2;
            // Math.abs keeps the radii non-negative when the drag crosses the fixed corner. The
            // handle is then reset to the box's min or max corner for this branch rather than to
            // the drag point.
            rx = Math.abs(toX - right)/2;
            ry = Math.abs(toY - bottom)/2;
            mSelectedHandle.x = cx-rx;
            mSelectedHandle.y = cy-ry;
        } else if (mSelectedHandle.x == left && mSelectedHandle.y == bottom) {
            cx = (toX+right)/2;
            cy = (toY+top)/2;
            rx = Math.abs((toX - right)/2);
            ry = Math.abs((toY - top)/2);
            mSelectedHandle.x = cx-rx;
            mSelectedHandle.y = cy+ry;
        } else if (mSelectedHandle.x == right && mSelectedHandle.y == bottom) {
            cx = (toX+left)/2;
            cy = (toY+top)/2;
            rx = Math.abs((toX - left)/2);
            ry = Math.abs((toY - top)/2);
            mSelectedHandle.x = cx+rx;
            mSelectedHandle.y = cy+ry;
        }else if (mSelectedHandle.x == right && mSelectedHandle.y == top) {
            cx = (toX+left)/2;
            cy = (toY+bottom)/2;
            rx = Math.abs((toX - left)/2);
            ry = Math.abs((toY - bottom)/2);
            mSelectedHandle.x = cx+rx;
            mSelectedHandle.y = cy-ry;
        }
        // Runs even when no corner matched, in which case the path is simply rebuilt from the
        // unchanged fields.
        generatePath();
    }

    //Mark end of handle
    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Ellipse;
    }

}
