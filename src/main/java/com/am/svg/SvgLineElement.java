/*
 * Represents a straight SVG line between two end points. It is drawn as a stroked path and
 * exported as a line tag with an inline style built from the stroke and fill settings. Each
 * geometry change (translate, scale, handle move) edits the end points and rebuilds the path. The
 * two end points also serve as drag handles, and a handle move picks which end to change by
 * matching the selected handle's coordinates.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgLineElement extends SvgElement {
    private float x1;
    private float y1;
    private float x2;
    private float y2;
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        SvgLineElement tmp = (SvgLineElement)another;
        this.x1 = tmp.x1;
        this.x2 = tmp.x2;
        this.y1 = tmp.y1;
        this.y2 = tmp.y2;
    }
    
    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public Type getType() {
        return Type.svgLine;
    }
    
    @Override
    public String svgAttributes() {
        // Colours are written as rgb() without alpha, and a null colour writes none. Stroke
        // opacity is alpha/255, so 128 gives 0.501961. Stroke width and miter limit are both the
        // stroke width truncated to int. Linejoin is always round, and linecap is round only for
        // Paint.Cap.ROUND; any other cap, SQUARE included, is written as butt.
        StringBuffer buffer = new StringBuffer();
        
        String strokeColor = "none";
        Integer color = this.getStrokeColor();
        if(color != null) {
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        String fillColor = "none";
        if(this.getFillColor() != null) {
            int red = Color.red(this.getFillColor());
            int green = Color.green(this.getFillColor());
            int blue = Color.blue(this.getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        buffer.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor, this.getStrokeAlpha()*1.0/255, (int)this.getStrokeWidth(), this.getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt", "round", (int)this.getStrokeWidth()));
        return buffer.toString();
    }

    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("<line ");
        
        // %.0f rounds the end points to whole numbers, e.g. 12.6 becomes 13.
        buffer.append(String.format(Locale.US, "x1=\"%.0f\" y1=\"%.0f\" ", x1, y1));
        buffer.append(String.format(Locale.US, "x2=\"%.0f\" y2=\"%.0f\" ", x2, y2));
        
        buffer.append(this.svgAttributes());
        
        buffer.append(" />");
        
        return buffer.toString();
    }

    @Override
    public void generatePath() {
        // The existing Path object is reused and cleared with rewind.
        if(null == path) {
            path = new Path();
        } else {
            path.rewind();
        }
        
        path.moveTo(this.getX1(), this.getY1());
        path.lineTo(this.getX2(), this.getY2());
        
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if(canDraw()) {
            // Builds the path on first draw if no geometry change has done so yet. Nothing is
            // drawn when createStrokePaint returns null.
            if (path == null)
                generatePath();
            final Paint strokePaint = createStrokePaint();
            if(strokePaint  != null) {
                canvas.drawPath(path, strokePaint);
            }
        }
    }

    @Override
    public void scale(float factor) {
        // Scales the end points about the canvas origin after the base class has applied its own
        // scaling.
        super.scale(factor);
        x1 *= factor;
        y1 *= factor;
        x2 *= factor;
        y2 *= factor;
        this.generatePath();
    }

    @Override
    public void translate(float x, float y) {
        x1 += x;
        y1 += y;
        x2 += x;
        y2 += y;
        this.generatePath();
    }

    @Override
    public List<PointF> getHandles() {
        // The list holds new PointF copies, start first and end second, so changing them does not
        // move the line.
        List<PointF> points = new ArrayList<>();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        return points;
    }

    @Override
    public void moveHandle(float toX, float toY) {
        Log.d("SvgLineElement", "currentHandle: " + mSelectedHandle);
        Log.d("SvgLineElement", "current x1 = " + x1 +", y1 = " + y1 + ", x2 = " + x2 + ", y2 = " + y2);
        Log.d("SvgLineElement", "moveHandle() called with: toX = [" + toX + "], toY = [" + toY + "]");

        // Picks the end whose coordinates exactly match mSelectedHandle. If both ends coincide,
        // the start is moved; if neither matches, neither end changes. The handle is then moved to
        // the new point so that the next call still matches the moved end.
        if (mSelectedHandle.x == x1 && mSelectedHandle.y == y1) {
            x1 = toX;
            y1 = toY;
        } else if (mSelectedHandle.x == x2 && mSelectedHandle.y == y2) {
            x2 = toX;
            y2 = toY;
        }
        generatePath();

        mSelectedHandle.x = toX;
        mSelectedHandle.y = toY;
    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + " isHidden: " + isHidden() + " Line: [" + x1 + ", " + y1 + "] -> [" + x2 + ", " + y2 + "]";
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Line;
    }
}
