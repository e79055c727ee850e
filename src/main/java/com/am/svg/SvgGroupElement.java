/*
 * Represents an SVG group that holds child elements and applies one rotation and one uniform scale
 * around the centre of the children's combined bounds. The union of child bounds, leaving out
 * audio children, is the pivot used by drawing, bounds computation and SVG export, so these three
 * agree with each other. Translation moves the stored centre and passes the offset on to every
 * child instead of storing an offset. Export writes a g tag whose transform matches the draw
 * transform, followed by each child's own tag. Resource queries are gathered from the children.
 */
package com.am.svg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SvgGroupElement extends SvgElement {
    /**
     * Angle in degrees, as taken by Canvas.rotate, Matrix.postRotate and the SVG rotate().
     */
    private float rotation = 0;
    /**
     * Pivot point. getBounds and tagGenerate overwrite it with the centre of the children's union,
     * so a value set from outside does not last past those calls.
     */
    protected PointF centerPt = new PointF();
    /**
     * Uniform scale factor; 1 leaves the children at their own size.
     */
    private float scale = 1.0f;
    private View view = null;

    @Override
    public void copyWithElement(SvgElement another) {
        // Null or non-group sources are ignored so the cast below cannot fail; in that case this
        // group stays unchanged.
        if (another == null || !(another instanceof SvgGroupElement))
            return;
        
        SvgGroupElement anotherGroup = (SvgGroupElement)another;
        
        super.copyWithElement(anotherGroup);
        this.rotation = anotherGroup.rotation;
        // The centre goes into a new PointF, so later in-place edits of one group's centre, such
        // as those getBounds makes, do not reach the other group.
        this.centerPt = new PointF(((SvgGroupElement) another).centerPt.x, ((SvgGroupElement) another).centerPt.y);
        this.scale = anotherGroup.scale;
        // The view reference is shared, not duplicated.
        this.view = anotherGroup.view;
    }

    @Override
    public Type getType() {
        return Type.svgGroup;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * 
     * @return  the rotation angle of the group transform
     */
    public float getRotation() {
        return rotation;
    }

    public void setCenterPt(PointF centerPt) {
        this.centerPt = centerPt;
    }

    /**
     * 
     * @return  Get the transform matrix center point
     */
    public PointF getCenterPt() {
        return centerPt;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    
    /**
     * 
     * @return  the scale factor of the group transform
     */
    public float getScale() {
        return scale;
    }
    
    /**
     * @return always null; no pre-rendered bitmap is produced
     */
    public Bitmap generateImageWithNoRotation() {
        return null;
    }

    /**
     * Unions the children's bounds in their own coordinates, before the group's scale and
     * rotation. Audio children are left out, and a child whose getBounds throws is skipped.
     * RectF.union ignores empty rects and adopts the first non-empty one, so with no usable
     * children the result stays (0,0,0,0).
     */
    public RectF originalRectBeforeTranslate() {
        RectF rect = new RectF();
        for (SvgElement element : this.getChildrens()) {
            try {
                if (element instanceof SvgAudioElement)
                    continue;

                rect.union(element.getBounds());
            } catch (Exception e) {
                // a child without usable bounds is skipped
            }
        }
        return rect;
    }
    
    @Override
    public void translate(float x, float y) {
        // A new PointF is assigned rather than editing the old one in place.
        this.centerPt = new PointF(this.centerPt.x + x, this.centerPt.y + y);

        List<SvgElement> childen = this.getChildrens();
        // Children keep absolute coordinates, so each one is moved too. The pivot is recomputed
        // from them, which makes the group transform follow the move.
        for (SvgElement element : childen) {
            element.translate(x, y);
        }
    }

    /**
     * apply the transform matrix for the childrens
     */
    protected void applayDrawMatrix(Canvas canvas) {
        // The canvas calls compose so that a point is moved to the pivot, rotated, scaled and
        // moved back. Example: with scale 2, rotation 0 and union centre (50,50), a child point at
        // (60,50) is drawn at (70,50).
        RectF originalRect = this.originalRectBeforeTranslate();
        PointF rotatePt = new PointF(originalRect.centerX(), originalRect.centerY());

        canvas.translate(rotatePt.x, rotatePt.y);
        canvas.scale(this.scale, this.scale);
        canvas.rotate(this.rotation);
        canvas.translate(-rotatePt.x, -rotatePt.y);
    }

    @Override
    public RectF getBoundingRect() {
        // This is the rotated and scaled box from getBounds, not the raw union.
        return getBounds();
    }

    @Override
    public boolean hasResource() {
        // The lists are discarded; only whether any child reported a name matters.
        ArrayList<String> oNames = new ArrayList<String>();
        ArrayList<String> oPaths = new ArrayList<String>();

        getResources(oNames, oPaths);

        return oNames.size() > 0;
    }

    @Override
    public boolean getResources(ArrayList<String> oNames, ArrayList<String> oPaths) {
        // Only children that report at least one path contribute. Each child writes into fresh
        // lists first, so names from a child without paths are dropped. The result is true when
        // oPaths is non-empty after the loop, which also counts entries the caller passed in. Null
        // lists or no children give false and leave the lists untouched.
        boolean result = false;

        if (oNames == null || oPaths == null)
            return result;

        List<SvgElement> childs = getChildrens();
        if (childs == null || childs.size() == 0)
            return result;

        for (SvgElement child : childs) {
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<String> paths = new ArrayList<String>();
            child.getResources(names, paths);
            if (paths.size() > 0) {
                oNames.addAll(names);
                oPaths.addAll(paths);
            }
        }

        if (oPaths.size() > 0)
            result = true;

        return result;
    }

    @Override
    public String otherSVGAttributeString() {
        if (otherAttributes == null || otherAttributes.size() == 0)
            return "";
        // The removal is permanent in the map. tagGenerate writes its own transform, and keeping
        // this entry would emit the attribute twice.
        otherAttributes.remove("transform");
        if (otherAttributes.size() == 0)
            return "";

        Boolean bFirstOne = true;
        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = otherAttributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            String value = (String)val;
            // Each pair is written as key="value" followed by a space, and the first pair also
            // gets a leading space. For example, one entry fill=red gives ' fill="red" '.
            if (bFirstOne) {
                bFirstOne = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
            }
        }
        return buffer.toString();
    }

    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<g ");
        String otherAttributs = otherSVGAttributeString();
        if (otherAttributs.length() > 0)
            buffer.append(otherAttributs);

        RectF originalRect = this.originalRectBeforeTranslate();
        // The centre is recomputed from the union so that export uses the same pivot as drawing.
        this.setCenterPt(new PointF(originalRect.centerX(), originalRect.centerY()));
        // translate(cx(1-s), cy(1-s)) followed by scale(s) scales about the centre. For example, s
        // 0.5 and centre (100,40) give translate(50,20), which maps (100,40) onto itself. The
        // rotate then turns the group about the same centre.
        buffer.append(String.format(
                Locale.US,
                " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
                this.getRotation(), this.getCenterPt().x, this.getCenterPt().y, this.getCenterPt().x * (1.0 - this.getScale()), this.getCenterPt().y
                * (1.0 - this.getScale()), this.getScale()));

        if (getId() != null && getId().length() > 0) {
            buffer.append(" id=\"");
            buffer.append(getId());
            buffer.append("\" ");
        }
        buffer.append(">");

        if (this.getChildrens() != null && this.getChildrens().size() > 0) {
            for (SvgElement element : getChildrens()) {
                String svgTagChild = element.tagGenerate();
                // Children that produce a null or empty tag add nothing.
                if (svgTagChild == null || svgTagChild.length() == 0)
                    continue;

                buffer.append(svgTagChild);
            }
        }

        buffer.append(" </g>");

        return buffer.toString();
    }

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, false);
    }

    /**
     * When drawSelect is true, image children are drawn with their selection box using each
     * child's background paint. This relies on children whose style is Image being SvgImageElement
     * instances.
     */
    protected void draw(Canvas canvas, boolean drawSelect) {
        if (canDraw()) {
            // save/restore limits the group matrix to this group's children.
            canvas.save();
            this.applayDrawMatrix(canvas);

            for (SvgElement child : this.getChildrens()) {
                boolean savedHiddenFlag = child.isHidden();
                // Each child's hidden flag is cleared for its draw call and then restored to the
                // previous value.
                child.setHidden(false);
                if (child.getShapeDrawStyle() == ShapeDrawStyle.Image && drawSelect) {
                    ((SvgImageElement)child).drawSelected(canvas, child.getBackgroundPaint());
                } else {
                    child.draw(canvas);
                }
                child.setHidden(savedHiddenFlag);
            }
            canvas.restore();
        }
    }

    /**
     * Only direct children are checked; audio elements inside nested groups are not found.
     */
    public Boolean hasAudioObject() {
        for (SvgElement element : this.getChildrens()) {
            if (element instanceof SvgAudioElement) {
                return true;
            }
        }
        return false;
    }

    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    @Override
    public RectF getBounds() {
        // Maps the union through rotation, a move to the centre and then scaling, and keeps only
        // the mapped width and height. The move does not change size, so the size is that of the
        // rotated box times the scale. The box is then re-centred on the union's centre. Example:
        // a 100 by 40 union centred at (50,20), with rotation 90 and scale 2, gives 80 by 200, so
        // the result is (10,-80,90,120).
        RectF rect = originalRectBeforeTranslate();

        RectF dst = new RectF();
        Matrix matrix = new Matrix();
        matrix.postRotate(this.rotation);
        // The existing PointF is changed in place, so anyone holding the object returned by
        // getCenterPt sees the new centre.
        this.centerPt.x = rect.centerX();
        this.centerPt.y = rect.centerY();
        matrix.postTranslate(this.centerPt.x, this.centerPt.y);
        matrix.postScale(this.scale, this.scale);
        matrix.mapRect(dst, rect);
        float width = dst.width();
        float height = dst.height();
        return new RectF(this.centerPt.x - width / 2, this.centerPt.y - height / 2, this.centerPt.x + width / 2, this.centerPt.y + height / 2);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }
    
    public SvgAudioBubbleElement toAudioBubble() {
        // A new audio bubble is filled through its copyWithElement with this group as the source.
        SvgAudioBubbleElement svgAudioBubbleElement = new SvgAudioBubbleElement();
        svgAudioBubbleElement.copyWithElement(this);
        return svgAudioBubbleElement;
    }
}
