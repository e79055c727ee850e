/*
 * Models one SVG path as an ordered list of segments (move, line, cubic, quadratic, arc, close)
 * and keeps an Android Path built from them for drawing. The segment coordinates are the source of
 * truth: translate, scale and handle drags change them in place, and each then calls generatePath
 * to rebuild the cached path. tagGenerate writes the same segments out as a path tag whose d text
 * comes from svgPathToSVGString and whose style comes from the stroke and fill settings. Arcs
 * become straight lines both when drawn and in the fallback text. clone and copyWithElement give a
 * copy its own new segment objects.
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every String.format call below passes Locale.US, so numbers always use a dot as the decimal
 * separator whatever the device locale.
 */
@SuppressLint("DefaultLocale")
public class SvgPathElement extends SvgElement {

    /**
     * Ordered segments that drive both the drawn path and the SVG text. It starts as a
     * CopyOnWriteArrayList, whose iterators work on a snapshot, but copyWithElement replaces it
     * with an ArrayList and setSegments stores whatever list the caller passes.
     */
    protected List<SvgPathSeg> segments = new CopyOnWriteArrayList<SvgPathSeg>();

    /**
     * When true, generatePath closes the path once more after all segments, on top of any close
     * segments in the list; copyWithElement carries it over to copies.
     */
    private boolean closed = false;

    /**
     * Takes the copy from super.clone, then runs copyWithElement(this) so the clone gets new
     * segment objects and moving it leaves this element's coordinates alone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgPathElement ele = (SvgPathElement) super.clone();
        if (ele != null) {
            try {
                ele.copyWithElement(this);
            } catch (Exception e) {
                // A failure while copying is only printed; the clone is still returned, possibly
                // without its segments copied.
                e.printStackTrace();
            }
        }
        return ele;
    }

    /**
     * Casts the source to SvgPathElement, so passing any other element type throws
     * ClassCastException after super.copyWithElement has already run. Each segment is rebuilt by
     * type from its getters, so source and copy never share segment objects. A quadratic copy
     * carries only its end point and one control point, and an arc copy carries its radii,
     * rotation and both flags.
     */
    @Override
    public void copyWithElement(SvgElement element) {
        super.copyWithElement(element);
        SvgPathElement ele = (SvgPathElement) element;

        // Copies go into a local list first, so segments is replaced only after the whole loop has
        // finished; a failing cast partway through leaves the old list in place.
        ArrayList<SvgPathSeg> segmentsTmp = new ArrayList<SvgPathSeg>();
        SvgPathSeg cpElement = null;
        for (SvgPathSeg seg : ele.segments) {
            cpElement = null;
            switch (seg.getType()) {
            case moveTo: {
                SvgPathSegMoveTo se = (SvgPathSegMoveTo) seg;
                cpElement = new SvgPathSegMoveTo(se.getX(), se.getY());
            }
                break;
            case lineTo: {
                SvgPathSegLineTo se = (SvgPathSegLineTo) seg;
                cpElement = new SvgPathSegLineTo(se.getX(), se.getY());
            }
                break;
            case curveToCubic: {
                SvgPathSegCurveToCubic se = (SvgPathSegCurveToCubic) seg;
                cpElement = new SvgPathSegCurveToCubic(se.getX(), se.getY(),
                        se.getX1(), se.getY1(), se.getX2(), se.getY2());
            }
                break;
            case curveToQuadratic: {
                SvgPathSegCurveToQuadratic se = (SvgPathSegCurveToQuadratic) seg;
                cpElement = new SvgPathSegCurveToQuadratic(se.getX(), se.getY(),
                        se.getX1(), se.getY1());
            }
                break;
            case arcTo: {
                SvgPathSegArcTo se = (SvgPathSegArcTo) seg;
                cpElement = new SvgPathSegArcTo(se.getX(), se.getY(),
                        se.getRx(), se.getRy(), se.getXAxisRotation(),
                        se.isLargeArcFlag(), se.isSweepFlag());
            }
                break;
            case close: {
                cpElement = new SvgPathSegClose();
            }
                break;
            // A segment type outside these six gives no copy and is left out of the new list.
            default:
                break;
            }

            if (cpElement != null) {
                segmentsTmp.add(cpElement);
            }
        }

        // From here on segments is an ArrayList, not a copy-on-write list.
        segments = segmentsTmp;
        this.closed = ele.closed;
    }

    /**
     * Builds SVG path data from the segments in order. A segment's own toSvgString wins; only when
     * it returns null does this method format the command itself, rounding each coordinate to a
     * whole number with %.0f. Example: a single lineTo(10.4, 20.6) whose toSvgString is null gives
     * "M0,0 L10,21 ". The index i is used only to detect the first segment. An empty list gives an
     * empty string.
     */
    public static String svgPathToSVGString(List<SvgPathSeg> segments) {
        StringBuffer buffer = new StringBuffer();
        String tmpString = null;
        for (int i = 0; i < segments.size(); i++) {
            SvgPathSeg seg = segments.get(i);
            // A non-null string from the segment is appended as is, so the segment controls its
            // own spacing and precision.
            tmpString = seg.toSvgString();
            SvgPathSeg.Type type = seg.getType();
            if (type == SvgPathSeg.Type.moveTo) {
                SvgPathSegMoveTo se = (SvgPathSegMoveTo) seg;
                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    buffer.append(String.format(Locale.US, "M%.0f,%.0f ",
                            se.getX(), se.getY()));
                }
            } else if (type == SvgPathSeg.Type.lineTo) {

                if (i == 0) {
                    // 如果第一个元素不是move to 那么添加一个
                    buffer.append("M0,0 ");
                }

                SvgPathSegLineTo se = (SvgPathSegLineTo) seg;
                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    buffer.append(String.format(Locale.US, "L%.0f,%.0f ",
                            se.getX(), se.getY()));
                }
            } else if (type == SvgPathSeg.Type.curveToCubic) {
                if (i == 0) {
                    // 如果第一个元素不是move to 那么添加一个
                    buffer.append("M0,0 ");
                }

                SvgPathSegCurveToCubic se = (SvgPathSegCurveToCubic) seg;
                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    buffer.append(String.format(Locale.US,
                            "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", se.getX(),
                            se.getY(), se.getX1(), se.getY1(), se.getX2(),
                            se.getY2()));
                }

            } else if (type == SvgPathSeg.Type.curveToQuadratic) {
                if (i == 0) {
                    // 如果第一个元素不是move to 那么添加一个
                    buffer.append("M0,0 ");
                }
                SvgPathSegCurveToQuadratic se = (SvgPathSegCurveToQuadratic) seg;
                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    // A quadratic is written as a cubic C command: first control point = the
                    // quadratic control point, second control point and end point = the quadratic
                    // end point. Example: control (5,6), end (10,12) gives "C5,6,10,12,10,12 ".
                    buffer.append(String.format(Locale.US,
                            "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", se.getX1(),
                            se.getY1(), se.getX(), se.getY(), se.getX(),
                            se.getY()));
                }
            } else if (type == SvgPathSeg.Type.arcTo) {
                if (i == 0) {
                    // 如果第一个元素不是move to 那么添加一个
                    buffer.append("M0,0 ");
                }
                // In the fallback only the end point is written, so the radii, rotation and both
                // flags of the arc are not written.
                SvgPathSegArcTo se = (SvgPathSegArcTo) seg;
                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    // 先处理成lineto
                    buffer.append(String.format(Locale.US, "L%.0f,%.0f ",
                            se.getX(), se.getY()));
                }
            } else if (type == SvgPathSeg.Type.close) {
                if (i == 0) {
                    // Unlike the other branches no space follows here, so a close segment that
                    // comes first with a null toSvgString gives "M0,0Z".
                    buffer.append("M0,0");
                }

                if (tmpString != null) {
                    buffer.append(tmpString);
                } else {
                    buffer.append("Z");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Returns the live list, not a copy; a caller who changes segments through it must call
     * generatePath afterwards, because draw only rebuilds a path that is null.
     */
    public List<SvgPathSeg> getSegments() {
        return segments;
    }

    /**
     * Stores the caller's list by reference and does not rebuild the path, so call generatePath
     * after it if a path already exists.
     */
    public void setSegments(List<SvgPathSeg> segs) {
        segments = segs;
    }

    /**
     * Appends to the live list without rebuilding the path; the drawn shape stays as it was until
     * generatePath runs.
     */
    public void addSegment(SvgPathSeg segment) {
        segments.add(segment);
    }

    /**
     * Returns null when there are no segments, otherwise the last one added.
     */
    public SvgPathSeg getLastSegment() {
        SvgPathSeg seg = null;
        int count = segments.size();
        if (count > 0) {
            seg = segments.get(count - 1);
        }
        return seg;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean isClosed) {
        this.closed = isClosed;
    }

    /**
     * A null point is never inside. Both remaining branches test the same rectangle from
     * getBounds, so a hit is any point in the bounding box, not only on the stroke or inside the
     * path shape.
     */
    @Override
    public boolean containsPoint(PointF touchPoint) {
        if (touchPoint == null) {
            return false;
        }

        if (path == null) {
            return getBounds().contains(touchPoint.x, touchPoint.y);
        }

        return getBounds().contains(touchPoint.x, touchPoint.y);
    }

    @Override
    public SvgElement.Type getType() {
        return SvgElement.Type.svgPath;
    }

    /**
     * Builds the style attribute. Stroke and fill colours become rgb(r,g,b) with their alpha
     * channel dropped, and a null colour becomes "none". Stroke opacity is getStrokeAlpha()/255
     * printed with %f, so alpha 128 gives 0.501961. The stroke width is cut to an int (2.9 becomes
     * 2), and the same int is also written as the miter limit. Only Paint.Cap.ROUND maps to round;
     * every other cap, square included, is written as butt. The line join is always round.
     */
    @Override
    public String svgAttributes() {
        StringBuffer buffer = new StringBuffer();
        String strColor = null;
        Integer color = getStrokeColor();
        if (color != null) {
            // Color.red, green and blue each take one 8-bit channel from the unboxed int, so each
            // written value is 0 to 255.
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            strColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        } else {
            strColor = "none";
        }

        String strFillColor = "none";
        if (getFillColor() != null) {
            int r = Color.red(getFillColor());
            int g = Color.green(getFillColor());
            int b = Color.blue(getFillColor());
            strFillColor = String.format(Locale.US, "rgb(%d,%d,%d)", r, g, b);
        }

        buffer.append(String
                .format(Locale.US,
                        "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                        strFillColor, strColor,
                        (getStrokeAlpha() * 1.0) / 255, (int) getStrokeWidth(),
                        getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",
                        "round", (int) getStrokeWidth()));

        return buffer.toString();
    }

    /**
     * Produces one self-closing tag, for example <path d="M10,20 L30,40 " style="fill:none;..."
     * />, with the d text from svgPathToSVGString and the style from svgAttributes.
     */
    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<path ");

        buffer.append("d=\"");

        buffer.append(svgPathToSVGString(segments));

        buffer.append("\" ");

        buffer.append(svgAttributes());

        buffer.append(" />");

        return buffer.toString();
    }

    /**
     * Rebuilds the cached path from the segments. An existing Path is rewound and reused rather
     * than replaced, so references to it held elsewhere see the new shape. Cubic and quadratic
     * segments map directly to cubicTo and quadTo, an arc becomes a straight line to its end
     * point, and close segments close the current contour wherever they occur.
     */
    @Override
    public void generatePath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        List<SvgPathSeg> segments = getSegments();

        // Special case for a single tap: exactly a moveTo and a lineTo at the same point. The line
        // is drawn to a point one unit right and one unit down instead, so the path has non-zero
        // length. Example: move (50,50), line (50,50) gives a path from 50,50 to 51,51. The
        // segments themselves are not changed.
        if (getSegments().size() == 2) {
            SvgPathSeg segFirst = getSegments().get(0);
            SvgPathSeg segLast = getSegments().get(1);
            if (segFirst.getType() == SvgPathSeg.Type.moveTo
                    && segLast.getType() == SvgPathSeg.Type.lineTo) {
                SvgPathSegMoveTo se1 = (SvgPathSegMoveTo) segFirst;
                SvgPathSegLineTo se2 = (SvgPathSegLineTo) segLast;
                // Exact float comparison, so points that differ by any amount take the normal
                // route below.
                if (se1.getX() == se2.getX() && se1.getY() == se2.getY()) {
                    path.moveTo(se1.getX(), se1.getY());
                    path.lineTo(se2.getX() + 1, se2.getY() + 1);
                    // setPath receives the same Path object that close() changes next, so the
                    // close still applies to the stored path.
                    setPath(path);
                    if (isClosed()) {
                        path.close();
                    }
                    return;
                }
            }
        }

        for (SvgPathSeg seg : segments) {
            SvgPathSeg.Type type = seg.getType();
            if (type == SvgPathSeg.Type.moveTo) {
                SvgPathSegMoveTo se = (SvgPathSegMoveTo) seg;
                path.moveTo(se.getX(), se.getY());
            } else if (type == SvgPathSeg.Type.lineTo) {
                SvgPathSegLineTo se = (SvgPathSegLineTo) seg;
                path.lineTo(se.getX(), se.getY());
            } else if (type == SvgPathSeg.Type.curveToCubic) {
                SvgPathSegCurveToCubic se = (SvgPathSegCurveToCubic) seg;
                // Android's cubicTo takes both control points before the end point, while the
                // segment keeps its end point in X/Y and its control points in X1/Y1 and X2/Y2.
                path.cubicTo(se.getX1(), se.getY1(), se.getX2(), se.getY2(),
                        se.getX(), se.getY());
            } else if (type == SvgPathSeg.Type.curveToQuadratic) {
                SvgPathSegCurveToQuadratic se = (SvgPathSegCurveToQuadratic) seg;
                path.quadTo(se.getX1(), se.getY1(), se.getX(), se.getY());
            } else if (type == SvgPathSeg.Type.arcTo) {
                SvgPathSegArcTo se = (SvgPathSegArcTo) seg;
                // arc to 先用lineto 处理
                path.lineTo(se.getX(), se.getY());
            } else if (type == SvgPathSeg.Type.close) {
                path.close();
            }
        }

        // Applied after the loop, so an open list of segments still gets a closing line back to
        // the last contour's start when closed is set.
        if (isClosed()) {
            path.close();
        }

        setPath(path);
    }

    /**
     * Draws nothing when canDraw() is false, and builds the path on first use. The fill is drawn
     * before the stroke so the stroke lies on top; a null paint from either factory skips that
     * layer.
     */
    @Override
    public void draw(Canvas canvas) {
        if (canDraw() == false) {
            return;
        }

        // Only a missing path is built here; a stale path after direct changes to segments is
        // drawn as is.
        if (path == null) {
            generatePath();
        }

        if (path != null) {
            Paint fillPaint = createFillPaint();
            canvas.save();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }

            Paint paint = createStrokePaint();
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Moves every stored point by (dx, dy), control points included; close segments have no
     * coordinates and arc radii stay as they are. Example: dx 5, dy -3 moves lineTo(10,10) to
     * (15,7). The path is then rebuilt.
     */
    @Override
    public void translate(float dx, float dy) {
        List<SvgPathSeg> segments = getSegments();
        for (SvgPathSeg seg : segments) {
            switch (seg.getType()) {
            case moveTo: {
                SvgPathSegMoveTo segToUse = (SvgPathSegMoveTo) seg;
                segToUse.setX(segToUse.getX() + dx);
                segToUse.setY(segToUse.getY() + dy);
            }
                break;

            case lineTo: {
                SvgPathSegLineTo segToUse = (SvgPathSegLineTo) seg;
                segToUse.setX(segToUse.getX() + dx);
                segToUse.setY(segToUse.getY() + dy);
            }
                break;
            case curveToCubic: {
                SvgPathSegCurveToCubic segToUse = (SvgPathSegCurveToCubic) seg;
                segToUse.setX(segToUse.getX() + dx);
                segToUse.setY(segToUse.getY() + dy);

                segToUse.setX1(segToUse.getX1() + dx);
                segToUse.setY1(segToUse.getY1() + dy);

                segToUse.setX2(segToUse.getX2() + dx);
                segToUse.setY2(segToUse.getY2() + dy);
            }
                break;
            case curveToQuadratic: {
                SvgPathSegCurveToQuadratic segToUse = (SvgPathSegCurveToQuadratic) seg;
                segToUse.setX(segToUse.getX() + dx);
                segToUse.setY(segToUse.getY() + dy);

                segToUse.setX1(segToUse.getX1() + dx);
                segToUse.setY1(segToUse.getY1() + dy);
            }
                break;
            case arcTo: {
                SvgPathSegArcTo segToUse = (SvgPathSegArcTo) seg;
                segToUse.setX(segToUse.getX() + dx);
                segToUse.setY(segToUse.getY() + dy);
            }
                break;
            default:
                break;
            }
        }

        generatePath();
    }

    /**
     * Runs the superclass scaling first, then multiplies every point by scale about the origin
     * (0,0), not about the shape's centre, so the shape also moves unless it sits at the origin.
     * Example: scale 2 turns (10,5) into (20,10) and (0,0) stays put.
     */
    @Override
    public void scale(float scale) {
        super.scale(scale);

        List<SvgPathSeg> segments = getSegments();
        for (SvgPathSeg seg : segments) {
            switch (seg.getType()) {
            case moveTo: {
                SvgPathSegMoveTo segToUse = (SvgPathSegMoveTo) seg;
                segToUse.setX(segToUse.getX() * scale);
                segToUse.setY(segToUse.getY() * scale);
            }
                break;

            case lineTo: {
                SvgPathSegLineTo segToUse = (SvgPathSegLineTo) seg;
                segToUse.setX(segToUse.getX() * scale);
                segToUse.setY(segToUse.getY() * scale);
            }
                break;
            case curveToCubic: {
                SvgPathSegCurveToCubic segToUse = (SvgPathSegCurveToCubic) seg;
                segToUse.setX(segToUse.getX() * scale);
                segToUse.setY(segToUse.getY() * scale);

                segToUse.setX1(segToUse.getX1() * scale);
                segToUse.setY1(segToUse.getY1() * scale);

                segToUse.setX2(segToUse.getX2() * scale);
                segToUse.setY2(segToUse.getY2() * scale);
            }
                break;
            case curveToQuadratic: {
                SvgPathSegCurveToQuadratic segToUse = (SvgPathSegCurveToQuadratic) seg;
                segToUse.setX(segToUse.getX() * scale);
                segToUse.setY(segToUse.getY() * scale);

                segToUse.setX1(segToUse.getX1() * scale);
                segToUse.setY1(segToUse.getY1() * scale);
            }
                break;
            case arcTo: {
                SvgPathSegArcTo segToUse = (SvgPathSegArcTo) seg;

                segToUse.setX(segToUse.getX() * scale);
                segToUse.setY(segToUse.getY() * scale);
            }
                break;
            default:
                break;
            }
        }
        generatePath();
    }

    /**
     * Resizes or moves the path for a drag on one of the selection handles. The inside handle
     * moves the whole shape. Each of the three resize branches moves every point by a share of the
     * drag based on where the point sits in editorRect, so the edges opposite the dragged handle
     * stay about where they are. A phase not matched by any branch leaves the segments unchanged
     * and only rebuilds the path.
     */
    @Override
    public void dragAdjustByOffset(RectF editorRect, float dx, float dy,
            PageSVGElement.DetailTouchPhase detail) {
        if (detail == PageSVGElement.DetailTouchPhase.TouchInsideHandle) {
            translate(dx, dy);
            return;
        }

        // 四边中间的手柄加倍 dx 或 dy
        if (detail == PageSVGElement.DetailTouchPhase.TouchUpperLeftHandle
                || detail == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle
                || detail == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle) {

            if (detail == PageSVGElement.DetailTouchPhase.TouchMiddleLeftHandle) {
                dy = 2 * dy;
            }

            if (detail == PageSVGElement.DetailTouchPhase.TouchUpperMiddleHandle) {
                dx = 2 * dx;
            }

            // This resize is skipped when the drag would shrink the box to 2 units or less; each
            // point moves by a share of the drag that grows the
            // farther it is from the right and bottom edges. Example: width 100, a point 25 from
            // the left gets moveX 0.75. A zero width or height divides by zero.
            if ((editorRect.width() - dx > 2 && editorRect.height() - dy > 2)
                    || (dx <= 0 && dy <= 0)) {
                for (SvgPathSeg seg : segments) {
                    switch (seg.getType()) {
                    case moveTo: {
                        SvgPathSegMoveTo segToUse = (SvgPathSegMoveTo) seg;

                        float moveX = editorRect.width()
                                - (segToUse.getX() - editorRect.left);

                        moveX /= editorRect.width();

                        float moveY = editorRect.height()
                                - (segToUse.getY() - editorRect.top);

                        moveY /= editorRect.height();

                        segToUse.setX(segToUse.getX() + (dx * moveX));
                        segToUse.setY(segToUse.getY() + (dy * moveY));
                    }
                        break;

                    case lineTo: {
                        SvgPathSegLineTo segToUse = (SvgPathSegLineTo) seg;

                        float moveX = editorRect.width()
                                - (segToUse.getX() - editorRect.left);

                        moveX /= editorRect.width();

                        float moveY = editorRect.height()
                                - (segToUse.getY() - editorRect.top);

                        moveY /= editorRect.height();

                        segToUse.setX(segToUse.getX() + (dx * moveX));
                        segToUse.setY(segToUse.getY() + (dy * moveY));
                    }
                        break;
                    // Control points get shares from their own positions, so the curve stretches
                    // with its end points and keeps its shape.
                    case curveToCubic: {
                        SvgPathSegCurveToCubic segToUse = (SvgPathSegCurveToCubic) seg;

                        float moveX = editorRect.width()
                                - (segToUse.getX() - editorRect.left);

                        moveX /= editorRect.width();

                        float moveY = editorRect.height()
                                - (segToUse.getY() - editorRect.top);

                        moveY /= editorRect.height();

                        float moveX1 = editorRect.width()
                                - (segToUse.getX1() - editorRect.left);

                        moveX1 /= editorRect.width();

                        float moveY1 = editorRect.height()
                                - (segToUse.getY1() - editorRect.top);

                        moveY1 /= editorRect.height();

                        float moveX2 = editorRect.width()
                                - (segToUse.getX2() - editorRect.left);

                        moveX2 /= editorRect.width();

                        float moveY2 = editorRect.height()
                                - (segToUse.getY2() - editorRect.top);

                        moveY2 /= editorRect.height();

                        segToUse.setX(segToUse.getX() + (dx * moveX));
                        segToUse.setY(segToUse.getY() + (dy * moveY));

                        segToUse.setX1(segToUse.getX1() + (dx * moveX1));
                        segToUse.setY1(segToUse.getY1() + (dy * moveY1));

                        segToUse.setX2(segToUse.getX2() + (dx * moveX2));
                        segToUse.setY2(segToUse.getY2() + (dy * moveY2));
                    }
                        break;
                    case curveToQuadratic: {
                        SvgPathSegCurveToQuadratic segToUse = (SvgPathSegCurveToQuadratic) seg;

                        // Only the end point of a quadratic moves in this branch; X1/Y1 are left
                        // as they are.
                        float moveX = editorRect.width()
                                - (segToUse.getX() - editorRect.left);

                        moveX /= editorRect.width();

                        // The y share grows toward the top edge: height 80 and a point 20 below
                        // the top gives (80 - 20) / 80 = 0.75 of dy, while a point on the bottom
                        // edge gets 0.
                        float moveY = editorRect.height()
                                - (segToUse.getY() - editorRect.top);

                        moveY /= editorRect.height();

                        segToUse.setX(segToUse.getX() + (dx * moveX));
                        segToUse.setY(segToUse.getY() + (dy * moveY));
                    }
                        break;
                    case arcTo: {
                        SvgPathSegArcTo segToUse = (SvgPathSegArcTo) seg;

                        float moveX = editorRect.width()
                                - (segToUse.getX() - editorRect.left);

                        moveX /= editorRect.width();

                        float moveY = editorRect.height()
                                - (segToUse.getY() - editorRect.top);

                        moveY /= editorRect.height();

                        segToUse.setX(segToUse.getX() + (dx * moveX));
                        segToUse.setY(segToUse.getY() + (dy * moveY));
                    }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        else if (detail == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle
                || detail == PageSVGElement.DetailTouchPhase.TouchUpperRightHandle) {
            // The middle-right handle doubles dy; dx is used as given for both handles in this
            // branch.
            if (detail == PageSVGElement.DetailTouchPhase.TouchMiddleRightHandle) {
                dy = 2 * dy;
            }

            // Stops before any change, and without rebuilding the path, when the drag would bring
            // the width or height to 2 or less while moving in a direction that shrinks it (left
            // for the right edge, down for the top edge). Example: width 3 and dx -2 gives 1, so
            // the drag is ignored.
            if ((editorRect.width() + dx <= 2 || editorRect.height() - dy <= 2)
                    && (dx < 0 || dy > 0)) {
                return;
            }

            for (SvgPathSeg seg : segments) {
                switch (seg.getType()) {
                case moveTo: {
                    SvgPathSegMoveTo segToUse = (SvgPathSegMoveTo) seg;

                    // The x share is the distance from the left over the width, so points near the
                    // right edge follow dx the most and the left edge stays put. Example: width
                    // 100 and a point 75 from the left gives 0.75 of dx.
                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    // The y share is the distance from the bottom over the height, so the top edge
                    // follows dy fully and the bottom edge stays put.
                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY /= editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;

                case lineTo: {
                    SvgPathSegLineTo segToUse = (SvgPathSegLineTo) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY /= editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                case curveToCubic: {
                    SvgPathSegCurveToCubic segToUse = (SvgPathSegCurveToCubic) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY /= editorRect.height();

                    float moveX1 = (segToUse.getX1() - editorRect.left);

                    moveX1 /= editorRect.width();

                    float moveY1 = editorRect.height()
                            - (segToUse.getY1() - editorRect.top);

                    moveY1 /= editorRect.height();

                    float moveX2 = (segToUse.getX2() - editorRect.left);

                    moveX2 /= editorRect.width();

                    float moveY2 = editorRect.height()
                            - (segToUse.getY2() - editorRect.top);

                    moveY2 /= editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));

                    segToUse.setX1(segToUse.getX1() + (dx * moveX1));
                    segToUse.setY1(segToUse.getY1() + (dy * moveY1));

                    segToUse.setX2(segToUse.getX2() + (dx * moveX2));
                    segToUse.setY2(segToUse.getY2() + (dy * moveY2));
                }
                    break;
                case curveToQuadratic: {
                    SvgPathSegCurveToQuadratic segToUse = (SvgPathSegCurveToQuadratic) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY /= editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                case arcTo: {
                    SvgPathSegArcTo segToUse = (SvgPathSegArcTo) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY /= editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                default:
                    break;
                }
            }
        }

        else if (detail == PageSVGElement.DetailTouchPhase.TouchLowerRightHandle
                || detail == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
            if (detail == PageSVGElement.DetailTouchPhase.TouchLowerMiddleHandle) {
                dx = 2 * dx;
            }

            if ((editorRect.width() - dx <= 2 || editorRect.height() + dy <= 2)
                    && (dx > 0 || dy < 0)) {
                return;
            }

            for (SvgPathSeg seg : segments) {
                switch (seg.getType()) {
                case moveTo: {
                    SvgPathSegMoveTo segToUse = (SvgPathSegMoveTo) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    // The x share is the distance from the left over the width, so
                    // points nearer the right edge move more. Example: 20 of 100 gives 0.2.
                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    // This works out to the distance from the top over the height, so the bottom
                    // edge follows dy fully and the top edge stays put. Example: height 80 and a
                    // point 60 below the top gives 1 - 20/80 = 0.75.
                    moveY = 1 - moveY / editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;

                case lineTo: {
                    SvgPathSegLineTo segToUse = (SvgPathSegLineTo) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY = 1 - moveY / editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                case curveToCubic: {
                    SvgPathSegCurveToCubic segToUse = (SvgPathSegCurveToCubic) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY = 1 - moveY / editorRect.height();

                    float moveX1 = (segToUse.getX1() - editorRect.left);

                    moveX1 /= editorRect.width();

                    float moveY1 = editorRect.height()
                            - (segToUse.getY1() - editorRect.top);

                    moveY1 = 1 - moveY1 / editorRect.height();

                    float moveX2 = (segToUse.getX2() - editorRect.left);

                    moveX2 /= editorRect.width();

                    float moveY2 = editorRect.height()
                            - (segToUse.getY2() - editorRect.top);

                    moveY2 = 1 - moveY2 / editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));

                    segToUse.setX1(segToUse.getX1() + (dx * moveX1));
                    segToUse.setY1(segToUse.getY1() + (dy * moveY1));

                    segToUse.setX2(segToUse.getX2() + (dx * moveX2));
                    segToUse.setY2(segToUse.getY2() + (dy * moveY2));
                }
                    break;
                case curveToQuadratic: {
                    SvgPathSegCurveToQuadratic segToUse = (SvgPathSegCurveToQuadratic) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY = 1 - moveY / editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                case arcTo: {
                    SvgPathSegArcTo segToUse = (SvgPathSegArcTo) seg;

                    float moveX = (segToUse.getX() - editorRect.left);

                    moveX /= editorRect.width();

                    float moveY = editorRect.height()
                            - (segToUse.getY() - editorRect.top);

                    moveY = 1 - moveY / editorRect.height();

                    segToUse.setX(segToUse.getX() + (dx * moveX));
                    segToUse.setY(segToUse.getY() + (dy * moveY));
                }
                    break;
                default:
                    break;
                }
            }
        }

        // Reached after every branch, including an unmatched phase; only the two early returns
        // above skip it, and in those cases the segments were not changed either.
        generatePath();
    }

    /**
     * Without handles, draws a translucent blue halo along the path and then draws the element
     * over it; with handles, selection drawing is left to the superclass.
     */
    @Override
    public void drawSelected(Canvas canvas) {
        if (getHandles() == null || getHandles().size() == 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFF0000FF);
            paint.setStyle(Paint.Style.STROKE);
            // The halo is 10 units wider than the stroke, and since a stroke is centred on the
            // path it shows 5 units beyond each side of the drawn line.
            paint.setStrokeWidth(getStrokeWidth() + 10);
            // Set after setColor, so the 0xFF alpha in the colour is replaced by 100 out of 255.
            paint.setAlpha(100);
            canvas.drawPath(path, paint);

            draw(canvas);
            return;
        }

        super.drawSelected(canvas);
    }

    /**
     * Paths always report ShapeDrawStyle.None.
     */
    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    /**
     * Creates a new SvgArrowLineElement and fills it from this path through that element's
     * copyWithElement; this element is not changed.
     */
    public SvgArrowLineElement toArrow() {
        SvgArrowLineElement ele = new SvgArrowLineElement();
        ele.copyWithElement(this);
        return ele;
    }

}
