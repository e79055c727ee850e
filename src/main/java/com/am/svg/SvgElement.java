/*
 * Holds the shared state of one drawable SVG node (identity, colours, stroke settings, outline
 * path, child list and parent link) and the behaviour that subclasses build on. Colours set
 * directly take precedence over those parsed by the nested StyleSheet from an inline style string,
 * and createFillPaint and createStrokePaint turn them into paints. Subclasses supply generatePath,
 * draw, getHandles and moveHandle. getBounds generates the path on demand and widens it by the
 * stroke width, and setPath stores that result as the bounding rectangle. The model callback and
 * cache flag are pushed down to every descendant, while the cache flag and unique id are also
 * resolved through ancestors. onEvent routes taps to this node or a direct child whose extra
 * attributes name the matching click action.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("serial")
public abstract class SvgElement extends PageSVGElement implements Serializable {
    /**
     * Kind tag for each shape; this base class reports svgPath from getType, and subclasses
     * override getType with their own value.
     */
    public enum Type {
        svgGroup, svgPath, svgRect, svgCircle, svgEllipse, svgLine, svgPolyline, svgPolygon, svgText, svgImage, svgAudio
    }
    private String elementId;
    /**
     * Pushed to every descendant by setModelCallback, so all nodes of one tree share the same
     * callback.
     */
    protected ModelCallback mModelCallback;
    protected Paint mBackgroundPaint;
    protected Paint mOutboxPaint;

    /**
     * Created only by setStyle; read by getFillColor and getStrokeColor when the explicit colour
     * field is null.
     */
    private StyleSheet styles;
    /**
     * Null means the colour comes from the style sheet's "stroke" entry, and null there too means
     * no stroke paint and no stroke outset in getBounds.
     */
    private Integer strokeColor;
    /**
     * Range 0 to 255. createStrokePaint applies it after the colour, so it replaces whatever alpha
     * the stroke colour carried.
     */
    private Integer strokeAlpha = Integer.valueOf(255);
    /**
     * Multiplied by every scale call, and added on each side of the path bounds by getBounds
     * whenever a stroke colour exists.
     */
    private float strokeWidth = 2;
    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    private Integer fillColor;
    /**
     * Holds only the factor from the latest scale call, not a product; it sizes the selection
     * circles and the redraw margin.
     */
    private float scaleFactor = 1.0f;

    /**
     * Null until setPath with a path or setBoundingRect runs; getBoundingRect hands out a copy,
     * but setBoundingRect keeps the caller's object.
     */
    private RectF boundingRect;
    protected Path path = null;

    private boolean deleted = false;
    protected Map<String, String> otherAttributes = null;
    /**
     * Read by getUniqueId and getCacheLargeResourceForRedraw, which fall back to the ancestor
     * chain.
     */
    private SvgGroupElement parent = null;

    private Boolean cacheLargeResourceForRedraw = false;
    /**
     * Null for leaf shapes. copyWithElement casts this to SvgGroupElement when the source has
     * children, so a non-null list is expected only on group elements.
     */
    private List<SvgElement> children = null;
    private String uniqueId;

    // for drawing the selection handles
    private Paint selectPaint = new Paint();
    /**
     * Handle sizes are in unscaled units and are multiplied by scaleFactor when drawn; the hit
     * test in testPointInHandles uses twice the outer radius unscaled.
     */
    private static int mSelectStrokeWidth = 2;
    protected static int mSelectOuterCircleR = 16;
    private static int mSelectCenterRadius =10;
    /**
     * Set by testPointInHandles to the matched handle point; moveHandle in subclasses reads it, so
     * a successful hit test must come first.
     */
    protected PointF mSelectedHandle;

    // for loadResources
    private int loadedCount = 0;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone() is followed by copyWithElement(this) so the copy gets its own cloned
        // children, each re-parented to the copy.
        SvgElement object = (SvgElement) super.clone();
        if(object != null) {
            object.copyWithElement(SvgElement.this);
        }
        return object;
    }

    /**
     * Returns null after logging if cloning is refused; copyWithElement calls this for every child
     * and uses the result directly.
     */
    public SvgElement cloneElement() {
        SvgElement object = null;
        try {
            object = (SvgElement) clone();
        } catch (CloneNotSupportedException e) {
            Log.e("SvgElement", "cloneElement: ", e);
        }
        return object;
    }

    /**
     * Styles, boundingRect, path and otherAttributes are shared by reference with the source,
     * while children are cloned one by one. The parent, model callback, scale factor and cached
     * paints are not copied.
     */
    public void copyWithElement(SvgElement another){
        super.copyWithElement(another);
        this.elementId            =   another.elementId;
        this.uniqueId             =   another.uniqueId;
        this.styles               =   another.styles;
        this.boundingRect         =   another.boundingRect;
        this.strokeColor          =   another.strokeColor;
        this.strokeAlpha          =   another.strokeAlpha;
        this.strokeCap            =   another.strokeCap;
        this.strokeWidth          =   another.strokeWidth;
        this.fillColor            =   another.fillColor;
        this.path                 =   another.path;
        this.deleted              =   another.deleted;

        // When the source has no children, this node's existing child list is left as it was.
        if(another.children != null) {
            this.children             =   new ArrayList<SvgElement>();
            SvgElement tmpElement;
            for(SvgElement element : another.children) {
                tmpElement = element.cloneElement();
                tmpElement.setParent((SvgGroupElement) this);
                this.children.add(tmpElement);
            }
        }
        this.otherAttributes      =   another.otherAttributes;
        this.cacheLargeResourceForRedraw  = another.cacheLargeResourceForRedraw;
    }

    public void setParent( SvgGroupElement parent) {
        this.parent = parent;
    }

    public SvgGroupElement getParent() {
        return parent;
    }

    /**
     * Sets the flag here and recursively on every descendant.
     */
    public void setCacheLargeResourceForRedraw(boolean cacheFlag) {
        cacheLargeResourceForRedraw = cacheFlag;
        if (getChildrens() !=null) {
            for (SvgElement childs: children) {
                childs.setCacheLargeResourceForRedraw(cacheFlag);
            }
        }
    }

    /**
     * True when this node or any ancestor has the flag set; each level ORs its own flag with its
     * parent's answer.
     */
    public Boolean getCacheLargeResourceForRedraw() {
        if (getParent() != null) {
            return cacheLargeResourceForRedraw || getParent().getCacheLargeResourceForRedraw();
        }else {
            return cacheLargeResourceForRedraw;
        }
    }

    /**
     * Parses an inline style string into a name-to-value map and converts colour values into ARGB
     * integers.
     */
    public static class StyleSheet implements Serializable{

        HashMap<String, String> styleMap = new HashMap<String, String>();

        /**
         * Splits on ";" and then each part on ":". If that does not give exactly two pieces, it
         * tries "=". For example, "fill:#f00; stroke=red" gives fill to "#f00" and stroke to
         * "red", while "a:b:c" is dropped. Keys and values are trimmed, and a later duplicate key
         * overwrites an earlier one.
         */
        private StyleSheet(String string) {
            if (string != null) {
                String[] styles = string.split(";");
                for (String s : styles) {
                    String[] style = s.split(":");
                    if (style.length == 2) {
                        styleMap.put(style[0].trim(), style[1].trim());
                    } else if ((style = s.split("=")).length == 2) {
                        styleMap.put(style[0].trim(), style[1].trim());
                    }
                }
            }
        }

        public String getStyle(String name) {
            return styleMap.get(name);
        }

        /**
         * Accepts "#rgb", "#rrggbb", "#aarrggbb", "rgb(r,g,b)" and "rgba(r,g,b,a)". Anything else,
         * or a parse failure, gives null. For example, "#f00" becomes "ff0000", which is
         * 0x00ff0000 with zero alpha, so normalizeColor makes it opaque: 0xffff0000.
         */
        public Integer getColor(String name) {
            String v = styleMap.get(name);
            if (v == null) {
                return null;
            }
            Integer color = null;
            if (v.startsWith("#")) {
                try {
                    // A value longer than eight hex digits yields null. A short form like "#f00"
                    // is expanded to "#ff0000".
                    String hex = v.substring(1);
                    if (hex.length() == 3) {
                        hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2);
                    }
                    long parsed = Long.parseLong(hex, 16);
                    if (parsed <= 0xffffffffL) {
                        color = normalizeColor((int) parsed);
                    }
                } catch (NumberFormatException localNumberFormatException) {
                }
            } else if (v.startsWith("rgb(")) {
                // Strips the prefix, closing parenthesis and whitespace so that "rgb( 0, 128
                // ,255)" splits into exactly three decimal parts. The components are shifted in
                // without range checks.
                v = v.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] rgb = v.split(",");
                    if (rgb.length == 3) {
                        int red = Integer.parseInt(rgb[0], 10);
                        int green = Integer.parseInt(rgb[1], 10);
                        int blue = Integer.parseInt(rgb[2], 10);
                        color = normalizeColor((red << 16) | (green << 8) | blue);
                    }
                } catch (NumberFormatException localNumberFormatException) {
                }
            }else if (v.startsWith("rgba(")) {
                // The fourth component is an integer alpha shifted into the top byte as given, and
                // the result is not passed through normalizeColor, so an alpha of 0 stays fully
                // transparent.
                v = v.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] rgb = v.split(",");
                    if (rgb.length == 4) {
                        int red = Integer.parseInt(rgb[0], 10);
                        int green = Integer.parseInt(rgb[1], 10);
                        int blue = Integer.parseInt(rgb[2], 10);
                        int alpha = Integer.parseInt(rgb[3], 10);
                        color = (alpha << 24) | (red << 16) | (green << 8) | blue;
                    }
                } catch (NumberFormatException localNumberFormatException) {
                }
            }
            return color;
        }

        /**
         * Treats a colour with an all-zero alpha byte as opaque, because hex forms of six digits
         * or fewer carry no alpha. An eight-digit hex value with alpha 00 is therefore also made
         * opaque.
         */
        private Integer normalizeColor(int color) {
            if ((color & 0xff000000) == 0) {
                return color | 0xff000000;
            }
            return color;
        }

        /**
         * Writes only red, green and blue, dropping alpha. A null colour is written as black.
         */
        public static String color2SVGColor(Integer color) {
            if (color == null) {
                return "rgb(0,0,0)";
            }else {
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                return String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
            }
        }
    }

    public void setChildens(ArrayList<SvgElement> childs) {
        children = childs;
    }

    public List<SvgElement> getChildrens() {
        return children;
    }

    public void setOtherAttributes(Map<String, String> attributes) {
        otherAttributes = attributes;
    }

    public Map<String, String> getOtherAttributes() {
        return otherAttributes;
    }

    public String getId() {
        return elementId;
    }

    public void setId(String id) {
        elementId = id;
    }

    public StyleSheet getStyles() {
        return styles;
    }

    /**
     * An explicitly set fill colour wins; otherwise the style sheet's "fill" entry is parsed on
     * every call.
     */
    public Integer getFillColor() {
        if(fillColor != null) {
            return fillColor;
        }else return styles == null ? null : styles.getColor("fill");
    }

    public void setFillColor(Integer fillColor) {
        this.fillColor = fillColor;
    }

    public Integer getStrokeColor() {
        if(strokeColor != null) {
            return strokeColor;
        }else {
            return styles == null ? null : styles.getColor("stroke");
        }
    }

    public void setStrokeColor(Integer strokeColor) {
        this.strokeColor = strokeColor;
    }

    public Integer getStrokeAlpha() {
        return strokeAlpha;
    }

    public void setStrokeAlpha(Integer alpha){
        strokeAlpha = alpha;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public Paint.Cap getStrokeCap() {
        return strokeCap;
    }

    public void setStrokeCap(Paint.Cap strokeCap) {
        this.strokeCap = strokeCap;
    }

    public void setStyle(String style) {
        styles = new StyleSheet(style);
    }

    /**
     * Throws if no bounding rectangle has been set yet, because the copy constructor needs a
     * source.
     */
    public RectF getBoundingRect(){
        return new RectF(boundingRect);
    };
    public void setBoundingRect(RectF boundingRect){
        this.boundingRect = boundingRect;
    };

    /**
     * Recomputes the stored bounding rectangle through getBounds, so it includes the stroke
     * outset. setPath is the usual way subclasses refresh it after regenerating geometry.
     */
    public void setPath(Path newPath) {
        this.path = newPath;
        if(this.path != null) {
            if(this.boundingRect == null) {
                this.boundingRect = new RectF();
            }
            this.boundingRect.set(getBounds());
        } else {
            this.boundingRect.setEmpty();
        }
    }

    public Path getPath() {
        return path;
    }

    public Type getType() {
        return Type.svgPath;
    }

    public boolean deleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String otherSVGAttributeString() {
        return "";
    }

    @Override
    public String svgAttributes() {
        return "";
    }

    @Override
    public String tagGenerate() {
        return "";
    };

    @Override
    public void setPageElement(BinderPageElement pagElement) {
        super.setPageElement(pagElement);
        if(this.getChildrens() != null) {
            loadResources(pagElement);
        }
    }

    /**
     * Visits every child even after one returns true, and returns true if any child reported true.
     * A node with no children returns false.
     */
    @Override
    public boolean loadResources(BinderPageElement imgElement) {
        boolean ret = false;
        if(this.getChildrens() != null && this.getChildrens().size() > 0 ) {
            for(SvgElement childs: this.getChildrens()) {
                if(childs.loadResources(imgElement)) ret =true;
            }
        }
        return ret;
    }

    /**
     * Returns null when there is no fill colour, so callers must check before drawing a fill.
     */
    Paint createFillPaint() {
        Paint paint = null;
        Integer color = getFillColor();
        if (color != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        return paint;
    }

    Paint createStrokePaint() {
        Paint paint = null;
        Integer color = getStrokeColor();
        if (color != null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            // setColor also sets the alpha from the colour, so setAlpha must come after it for
            // strokeAlpha to take effect.
            paint.setAlpha(strokeAlpha);
            paint.setStrokeCap(strokeCap);
        }
        return paint;
    }

    public void finishParser() {
        generatePath();
    }

    public void generatePath() {

    }


    @Override
    public RectF getBounds() {
        if (path == null) {
            generatePath();
        }
        RectF rect = new RectF();
        if (path != null) {
            path.computeBounds(rect, true);
        }
        if (getStrokeColor() != null) {
            rect.inset(-strokeWidth, -strokeWidth);
        }
        return rect;
    }

    /**
     * Rounds the bounds outward and adds room for the selection circles. With scaleFactor 1 the
     * margin is round(16 × 1) + 1 = 17 on every side; with 1.5 it is 24 + 1 = 25.
     */
    public Rect getBoundsForRedraw() {
        Rect rect = new Rect();
        getBounds().roundOut(rect);

        int selectExtraWidth = Math.round(mSelectOuterCircleR * scaleFactor) + 1;
        rect.left -= selectExtraWidth;
        rect.top -= selectExtraWidth;
        rect.right += selectExtraWidth;
        rect.bottom += selectExtraWidth;

        return rect;
    }

    /**
     * Repeated calls compound the stroke width, for example 2 → 4 → 8 for two calls with factor 2,
     * while scaleFactor ends at 2.
     */
    public void scale(float factor) {
        scaleFactor = factor;
        this.strokeWidth = this.strokeWidth * factor;
    }

    public void scaleWithFixedCenter(float factor) {

    }

    public void rotate(int rotation){

    }

    @Override
    public void translate(float tx, float ty) {
    }

    @Override
    public void dragAdjustByOffset(RectF bounds,float offsetX,float offsetY, DetailTouchPhase phase) {

    }

    /**
     * isHidden comes from the superclass; deleted elements stay in the tree but are skipped by
     * subclasses' draw.
     */
    public boolean canDraw() {
        return !isHidden() && !deleted;
    }
    public void draw(Canvas canvas) {

    }

    void performAction(String idenfity,View view) {

    }

    public static class SVGEvent {
        public enum SVGEventType {
            SVG_EVENT_TYPE_TAP
        }

        public SVGEventType eventType;
        public boolean handled;
        public SvgElement handledSvg;
        public SvgElement sourceSvg;
        public PointF location;
        public View view;
        public String svgIdentify;

        public static SVGEvent event() {
            SVGEvent eventRet = new SVGEvent();
            eventRet.eventType  =SVGEventType.SVG_EVENT_TYPE_TAP;
            eventRet.handled    =    false;
            eventRet.handledSvg =    null;
            eventRet.sourceSvg  =    null;
            eventRet.view       =    null;
            eventRet.svgIdentify=    null;
            return eventRet;
        }
    }

    /**
     * Builds "<svgIdentify>.click" and looks for an attribute whose value matches it, ignoring
     * case. The key of that attribute becomes the action identifier passed to performAction.
     * Example: svgIdentify "btn1" matches an entry k="BTN1.click", giving identify "k". This node
     * is checked first, then only the direct children in list order, stopping at the first match.
     */
    public boolean onEvent(SVGEvent event) {

        if (event == null || event.svgIdentify == null) {
            return false;
        }
        // sourceSvg is recorded as this node even when no action is found.
        event.sourceSvg = this;

        String actionStr = String.format(Locale.US,"%s.click",event.svgIdentify);
        String identify = null;

        if ((otherAttributes!= null) && (otherAttributes.size() > 0) ){

            Iterator iter = otherAttributes.entrySet().iterator();

            String  iterKey = null;
            String  iterValue = null;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                iterKey = (String)entry.getKey();
                iterValue = (String)entry.getValue();
                if (iterValue.equalsIgnoreCase(actionStr)) {
                    identify = iterKey;
                    break;
                }
            }

            if (identify != null) {
                event.handledSvg = this;
                performAction(identify,event.view);
                return true;
            }
        }

        boolean ret = false;
        if (children == null) {
            return ret;
        }
        for (SvgElement element: children) {
            Map<String, String> attributes = element.getOtherAttributes();

            if (attributes != null) {
                Iterator iter = attributes.entrySet().iterator();

                String  iterKey = null;
                String  iterValue = null;
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    iterKey = (String)entry.getKey();
                    iterValue = (String)entry.getValue();
                    if (iterValue.equalsIgnoreCase(actionStr)) {
                        identify = iterKey;
                        break;
                    }
                }

                if (identify != null) {
                    ret = true;
                    event.handledSvg = element;
                    element.performAction(identify,event.view);
                    break;
                }
            }
        }
        return ret;
    }

    private float distance(PointF p1, PointF p2) {
        return (float)Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }

    /**
     * Hit-tests against the stroked bounding rectangle rather than the exact outline, so a point
     * in the empty corner of an ellipse's box still counts.
     */
    public boolean testPointInPath(float x , float y) {
        return getBounds().contains(x,y);
    }

    /**
     * Handles are checked in getHandles order, and the first one within 32 units (twice the outer
     * radius, ignoring scaleFactor) is stored in mSelectedHandle.
     */
    public boolean testPointInHandles(PointF testPoint) {
        List<PointF> handles = this.getHandles();
        if(handles != null) {
            for(PointF p : handles) {
                if(distance(testPoint, p) <= mSelectOuterCircleR*2) {
                    mSelectedHandle = p;
                    return true;
                }
            }
        }
        return false;
    }

    public void drawSelected(Canvas canvas) {
        draw(canvas);
        drawSelectPoint(canvas);
    }

    public List<PointF> getHandles() {
        return null;
    }

    /**
     * Draws each handle as three circles: a blue ring of radius 16 × scaleFactor, a white disc of
     * radius 14 × scaleFactor, and a blue dot of radius 10 × scaleFactor.
     */
    protected void drawSelectPoint(Canvas canvas) {
        List<PointF> points = getHandles();
        if(points != null) {
            for(PointF p: points) {
                selectPaint.setAntiAlias(true);
                selectPaint.setAlpha(200);
                selectPaint.setStyle(Paint.Style.STROKE);
                selectPaint.setColor(Color.BLUE);
                selectPaint.setStrokeWidth(mSelectStrokeWidth * scaleFactor);
                canvas.drawCircle(p.x, p.y,mSelectOuterCircleR * scaleFactor, selectPaint);

                selectPaint.setStyle(Paint.Style.FILL);
                selectPaint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, (mSelectOuterCircleR - mSelectStrokeWidth) * scaleFactor, selectPaint);

                selectPaint.setStyle(Paint.Style.FILL);
                selectPaint.setColor(Color.BLUE);
                canvas.drawCircle(p.x, p.y, mSelectCenterRadius * scaleFactor, selectPaint);

            }
        }
    }

    public void moveHandle(float toX, float toY) {

    }

    @Override
    public String toString() {
        return "uniqueId = " + getUniqueId() + ", " + getType();
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Both paints are created lazily on first use and then reused, so changes made by a caller
     * persist on later calls.
     */
    protected Paint getOutboxPaint(){
        if(mOutboxPaint == null){
            mOutboxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mOutboxPaint.setStyle(Paint.Style.FILL);
            mOutboxPaint.setColor(Color.CYAN);
        }
        return mOutboxPaint;
    }

    protected Paint getBackgroundPaint(){
        if(mBackgroundPaint == null){

            mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBackgroundPaint.setStyle(Paint.Style.FILL);
            mBackgroundPaint.setColor(Color.GRAY);
            mBackgroundPaint.setAlpha(127);

        }
        return mBackgroundPaint;
    }

    public void setModelCallback(ModelCallback callback){
        this.mModelCallback = callback;
        if(children!= null){
            for(SvgElement element: children) {
                element.setModelCallback(callback);
            }
        }
    }

    /**
     * The callback fires once, when the number of completed children equals the child count. A
     * child that reports an error is counted as completed.
     */
    public void loadResources(final Interactor.Callback<Void> callback) {
        // Resetting the count here means a second call before the first finishes restarts the
        // tally shared by both sets of child callbacks. With no children, the callback fires at
        // once.
        if (this.getChildrens() != null && this.getChildrens().size() > 0 ) {
            loadedCount = 0;
            for(SvgElement element: children) {
                element.loadResources(new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        onChildLoaded((Void) o);
                    }

                    public void onChildLoaded(Void response) {
                        loadedCount++;
                        if (loadedCount == children.size()) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d("SvgElement", "onError() called with: errorCode = [" + errorCode + "], message = [" + message + "]");
                        onChildLoaded(null);
                    }
                });
            }
        } else {
            callback.onCompleted(null);
        }
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Falls back to the nearest ancestor that has an id, so children without their own id report
     * their group's id.
     */
    public String getUniqueId() {
        if(this.uniqueId == null && this.getParent() != null) {
            return this.getParent().getUniqueId();
        } else {
            return this.uniqueId;
        }
    }

    public int getElementType() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        // Compares resolved unique ids, so two children without their own ids under the same group
        // are equal to each other and to that group. An element whose id resolves to null equals
        // nothing.
        return object instanceof SvgElement && getUniqueId() != null && object != null && getUniqueId().equals(((SvgElement) object).getUniqueId());

    }

    public abstract ShapeDrawStyle getShapeDrawStyle();
}
