/*
 * Represents an SVG image placed by its top-left corner and size, turned by a whole-degree
 * rotation about its centre, and backed by a local file resolved from its href. Each geometry
 * change (translate, scale, scaleWithFixedCenter, rotate) updates the stored centre and then
 * rebuilds the hit-test path from the rotated box. Drawing resolves the file through a loaded
 * path, this element's page element or its parent's, decodes it, and draws it rotated about the
 * centre, optionally with a selection box. The decoded bitmap is kept only while large-resource
 * caching is on. Export writes an image tag with the same geometry and href.
 */
package com.am.svg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class SvgImageElement extends SvgElement {
    private float x;
    private float y;
    private float width;
    private float height;
    /**
     * Degrees; applied by Canvas.rotate, Matrix.postRotate and the exported rotate().
     */
    private int rotation;
    private String href;
    /**
     * File path on the device holding the image bytes for href.
     */
    private String localLink;
    /**
     * Kept equal to (x + width/2, y + height/2) by updateCenter after each geometry change. The
     * plain setters for x, y, width and height do not update it.
     */
    private PointF center;
    /**
     * Decoded bitmap that is reused between draws while caching is on; otherwise null.
     */
    private Bitmap cachedBitmap;

    private Paint fillPaint = null;

    public SvgImageElement() {
        center = new PointF();
        cachedBitmap = null;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        // Expects another to be an SvgImageElement; the cast throws ClassCastException otherwise.
        // cachedBitmap is not copied, so the copy decodes its file on its first draw.
        SvgImageElement tmp = (SvgImageElement) another;
        this.x = tmp.x;
        this.y = tmp.y;
        this.width = tmp.width;
        this.height = tmp.height;
        this.rotation = tmp.rotation;
        // The center is copied into a new PointF, so updateCenter on one of them leaves the other.
        this.center = new PointF(tmp.center.x, tmp.center.y);
        this.href = tmp.href;
        this.localLink = tmp.localLink;
    }

    @Override
    public Type getType() {
        return Type.svgImage;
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

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public PointF getCenterPt() {
        return center;
    }

    public void setCenterPt(PointF centerPt) {
        this.center = centerPt;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getLocalLink() {
        return localLink;
    }

    public void setLocalLink(String localLink) {
        this.localLink = localLink;
    }

    @Override
    public boolean hasResource() {
        return true;
    }

    @Override
    public boolean getResources(ArrayList<String> oNames, ArrayList<String> oPaths) {
        // Returns true whenever both lists, href and localLink are non-null, even if the file is
        // missing. The name and path are appended only when the file exists.
        boolean result = false;

        if (oNames == null || oPaths == null)
            return false;
        if (localLink == null || href == null)
            return false;

        result = true;
        File file = new File(localLink);
        if (file.exists()) {
            oNames.add(href);
            oPaths.add(localLink);
        }

        return result;
    }
    
    /**
     * use to load the resource locally
     */
    @Override
    public boolean loadResources(BinderPageElement pageElement) {
        boolean result = false;

        if (this.href == null || pageElement == null) {
            return result;
        }

        // localLink is overwritten even when the page element returns null or an empty path; in
        // that case the method returns false.
        this.localLink = pageElement.getResourcePath(this.href);
        if (!TextUtils.isEmpty(this.localLink)) {
            result = true;
        }

        return result;

    }

    @Override
    public void translate(float dx, float dy) {
        this.x += dx;
        this.y += dy;
        updateCenter();

        this.generatePath();
    }

    @Override
    public String otherSVGAttributeString() {
        if (otherAttributes == null || otherAttributes.size() == 0)
            return "";

        // Removes the attributes that tagGenerate writes itself, so they are not emitted twice.
        // The removal is permanent in the map.
        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("width");
        otherAttributes.remove("height");
        otherAttributes.remove("preserveAspectRatio");
        otherAttributes.remove("transform");
        otherAttributes.remove("xlink:href");
        if (otherAttributes.size() == 0)
            return "";

        Boolean bFirstOne = true;
        StringBuffer buffer = new StringBuffer();
        Iterator<Map.Entry<String, String>> iter = otherAttributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            String value = (String) val;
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
        // Casts truncate the geometry, so x 10.7 is written as 10. The rotate pivot is the stored
        // centre.
        buffer.append(String.format(Locale.US,
                        "<image x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" preserveAspectRatio=\"none\" transform=\"rotate(%d, %d, %d)\" ",
                        (int) this.x, (int) this.y, (int) this.width, (int) this.height, this.rotation, (int) this.center.x, (int) this.center.y));

        /* Append svg attributes */
        buffer.append(this.svgAttributes());

        buffer.append("xlink:href=\"");
        buffer.append(href);
        buffer.append("\"");
        String otherAttributes = this.otherSVGAttributeString();
        if (otherAttributes.length() > 0) {
            buffer.append(" ");
            buffer.append(otherAttributes);
        }

        buffer.append("/>");

        return buffer.toString();
    }

    @Override
    public void generatePath() {
        // The existing Path object is reused and cleared with rewind instead of being replaced.
        if (null == path) {
            path = new Path();
        } else {
            path.rewind();
        }
        // Builds the axis-aligned box that encloses the image after rotation about its own centre.
        // mapRect gives the rotated size, and the box is then re-centred on the original centre.
        // Example: x 0, y 0, 100 by 40 at rotation 90 gives a 40 by 100 box from (30,-30) to
        // (70,70).
        RectF rect = new RectF(x, y, x + width, y + height);
        PointF center = new PointF(rect.centerX(), rect.centerY());
        Matrix matrix = new Matrix();
        matrix.postRotate(this.getRotation());
        matrix.mapRect(rect);

        /**
         * after rotate the rect, the width and height is changed, so should update here.
         */
        float width = rect.width();
        float height = rect.height();
        rect.left = center.x - width / 2;
        rect.right = rect.left + width;
        rect.top = center.y - height / 2;
        rect.bottom = rect.top + height;

        path.addRect(rect, Path.Direction.CCW);
        this.setPath(path);
    }

    @SuppressLint("NewApi")
    public boolean fileIsExists(String filePath) {
        // A null or empty path counts as missing without touching the file system.
        if (TextUtils.isEmpty(filePath))
            return false;

        File file = new File(filePath);

        return file.exists();
    }

    @Override
    public void draw(Canvas canvas) {
        drawImage(canvas, false, null);
    }

    private void drawImage(Canvas canvas, boolean withSelectBox, Paint selectPaint) {
        if (canvas == null) {
            return;
        }

        // When the link is unset or its file is gone, href is resolved again through this
        // element's page element or, failing that, the parent's. localLink can still end up null.
        if (localLink == null || !fileIsExists(localLink)) {
            if (this.getPageElement() != null) {
                localLink = this.getPageElement().getResourcePath(href);
            } else if (this.getParent() != null && this.getParent().getPageElement() != null) {
                localLink = this.getParent().getPageElement().getResourcePath(href);
            }
        }

        // Nothing is drawn when no file exists at the resolved path.
        if (!fileIsExists(localLink) && !fileIsExists(localLink)) {
            return;
        }

        canvas.save();

        if (localLink != null) {

            Bitmap bitmap = null;
            if (this.cachedBitmap != null) {
                bitmap = this.cachedBitmap;
            } else {
                bitmap = BitmapFactory.decodeFile(localLink);
            }
            if (bitmap != null) {
                // dst is the image box relative to its centre, because the canvas is then moved to
                // the centre and rotated, which turns the image about its centre. Example: x 10, y
                // 20, 100 by 40 gives centre (60,40) and dst (-50,-20,50,20).
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = new Rect((int) (x - this.getCenterPt().x), (int) (y - this.getCenterPt().y),
                        (int)this.getWidth() + (int) (x - this.getCenterPt().x), (int)this.getHeight() + (int) (y - this.getCenterPt().y));

                canvas.translate(this.getCenterPt().x, this.getCenterPt().y);
                canvas.rotate(this.getRotation());
                if (withSelectBox) {
                    // The selection box is padded by 5 pixels on each side and drawn first, so the
                    // bitmap covers its inner part.
                    canvas.drawRect(dst.left - 5, dst.top - 5, dst.right + 5, dst.bottom + 5, selectPaint);
                }
                canvas.drawBitmap(bitmap, src, dst, this.fillPaint);

                if(this.getCacheLargeResourceForRedraw()) {
                    if (this.cachedBitmap != bitmap) {
                        this.cachedBitmap = bitmap;
                    }
                }

                // A bitmap that was not kept is recycled right after drawing, which frees its
                // pixels. A kept bitmap is reused by the next draw without decoding the file
                // again.
                if (!(this.cachedBitmap == bitmap)) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        canvas.restore();
    }

    public static String getExtensionName(String filename) {
        // Returns the text after the last dot, e.g. "png" for "a.b.png". It returns "" for null,
        // empty, no dot or a trailing dot.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    @Override
    public void setCacheLargeResourceForRedraw(boolean cacheFlag) {
        super.setCacheLargeResourceForRedraw(cacheFlag);

        // Turning caching off recycles and drops the kept bitmap at once.
        if(!cacheFlag) {
            if(this.cachedBitmap != null) {
                this.cachedBitmap.recycle();
                this.cachedBitmap = null;
            }
        }
    }

    @Override
    public void scale(float factor) {
        // Scales position and size about the canvas origin, not about the centre. For example,
        // factor 2 turns (10,10) with size 50 into (20,20) with size 100. The rotation is
        // unchanged.
        this.x *= factor;
        this.y *= factor;
        this.width *= factor;
        this.height *= factor;

        updateCenter();

        this.generatePath();
    }

    @Override
    public void scaleWithFixedCenter(float factor) {
        /* Adjust the new x, y which keep the center of the image unchanged */
        this.x -= (factor - 1) * this.width / 2;
        // Example: x 10, width 100 and factor 2 give x -40 and width 200, so the centre stays at
        // 60.
        this.y -= (factor - 1) * this.height / 2;

        this.width *= factor;
        this.height *= factor;

        updateCenter();

        this.generatePath();
    }

    @Override
    public void rotate(int rotation) {
        // The argument is subtracted, so the stored angle moves against its sign. For example, 30
        // followed by rotate(10) gives 20.
        this.rotation -= rotation;
        updateCenter();
        this.generatePath();
    }

    /**
     * Must run after every geometry change, because drawing, export and the path all use the
     * centre.
     */
    private void updateCenter() {
        center.x = x + width / 2;
        center.y = y + height / 2;
    }

    public void drawSelected(Canvas canvas, Paint paint) {
        // Lets a caller such as a group supply the selection paint.
        drawImage(canvas, true, paint);
    }

    /**
     * use to draw the selected effect
     */
    @Override
    public void drawSelected(Canvas canvas) {
        drawImage(canvas, true, this.getOutboxPaint());
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.Image;
    }

    @Override
    public void loadResources(final Interactor.Callback<Void> callback) {
        // Asks mModelCallback for href's local path. On success localLink becomes the response; on
        // error it is left as it was. Both paths call callback with null. If mModelCallback is
        // null, callback is never called.
        if (mModelCallback != null) {
            mModelCallback.getResourcePath(getUniqueId(), href, new Interactor.Callback() {
                @Override
                public void onCompleted(Object o) {
                    onResourcePathReady((String) o);
                }

                public void onResourcePathReady(String response) {
                    // response will be the local image path if provided.
                    localLink = response;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String message) {
                    callback.onCompleted(null);
                }
            });
        }
    }

    public SvgSignatureElement toSignature() {
        // A new signature element is filled through its copyWithElement with this image as the
        // source.
        SvgSignatureElement signatureElement = new SvgSignatureElement();
        signatureElement.copyWithElement(this);
        return signatureElement;
    }
}
