package com.am.svg;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.BinderPageElement;

import java.util.ArrayList;

/**
 * Base for annotation shapes; subclasses must supply translation, bounds, SVG tag text and handle
 * dragging.
 */
public abstract class PageSVGElement implements Cloneable {
    private UndoType undoType;
    private boolean selected = false;
    private int animationStep = 0;
    private boolean hidden = false;
    private int undoGroup;
    private boolean locked = false;
    private boolean visible = false;

    private boolean resourceUpdated = false;

	/*
     * Start Type Define
	 */

    public enum UndoType {
        kUndoTypeNone,
        kUndoTypeAdded,
        kUndoTypeRemoved,
        kUndoTypeUpdate,
    }

	/*
	 * End of Type Define
	 */

    /**
     * copy with same field fields
     * @param element copy from
     */
    public void copyWithElement(PageSVGElement element) {
        this.selected = element.selected;
        this.animationStep = element.animationStep;
        this.hidden = element.hidden;
        this.locked = element.locked;
        this.visible = element.visible;
        this.undoType = element.undoType;
        // Assigned directly, so loadResources is not run here, unlike setPageElement.
        this.mPageElement = element.mPageElement;
        this.undoGroup = element.undoGroup;
    }

    public boolean isBackgroundSVG() {
        return false;
    }

    /**
     * need more resource, like embedded image, shap
     */
    public boolean hasResource() {
        return false;
    }

    public boolean getResources(ArrayList<String> oNames, ArrayList<String> oPaths) {
        return false;
    }

    public boolean checkResourceAvailableFromSDK(String sdcardPath) {
        return false;
    }

    //default do not load other resource
    public boolean loadResources(BinderPageElement pageElement) {
        return false;
    }

	/*
	 * Abstract methods
	 */

    // Translate by dx, dy
    public abstract void translate(float dx, float dy);

    // return the bound of the element
    public abstract RectF getBounds();

    /**
     * generate the string according to the parameters
     *
     * @return String
     */
    public abstract String tagGenerate();

    /**
     * generate the string for the attribute part
     */
    public abstract String svgAttributes();

    public enum DetailTouchPhase {
        TouchNoneEffectHandle,
        TouchUpperLeftHandle,
        TouchUpperMiddleHandle,
        TouchUpperRightHandle,
        TouchMiddleLeftHandle,
        TouchMiddleRightHandle,
        TouchLowerLeftHandle,
        TouchLowerMiddleHandle,
        TouchLowerRightHandle,
        TouchInsideHandle,
        TouchCloseHandle,
        TouchPointAdjustHandle,
    }

    public abstract void dragAdjustByOffset(final RectF origBounds, float totalXOffset, float totalYOffset, DetailTouchPhase detailTouchMethod);

	/*
     * End of Abstract methods
	 */

    protected BinderPageElement mPageElement = null;

    /**
     * A null point is never contained. Hit testing uses the bounding rectangle only, so a point in
     * a shape's empty corner still counts as inside.
     */
    public boolean containsPoint(PointF point) {
        if (point == null)
            return false;
        //only checks the bounds, not the path
        RectF rect = getBounds();
        return rect.contains(point.x, point.y);
    }

    public UndoType getUndoType() {
        return undoType;
    }

    public void setUndoType(UndoType undoType) {
        this.undoType = undoType;
    }

    public BinderPageElement getPageElement() {
        return mPageElement;
    }

    public void setPageElement(BinderPageElement pageElement) {
        this.mPageElement = pageElement;
        //check if need resource and to load it
        if (pageElement != null && hasResource()) {
            loadResources(pageElement);
        }
    }

    public int getUndoGroup() {
        return undoGroup;
    }

    public void setUndoGroup(int undoGroup) {
        this.undoGroup = undoGroup;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean mSelected) {
        this.selected = mSelected;
    }

    public int getAnimationStep() {
        return animationStep;
    }

    public void setAnimationStep(int mAnimationStep) {
        this.animationStep = mAnimationStep;
    }

    /**
     * Increments the stored step in place.
     */
    public void setAndAddAnimationStep() {
        ++animationStep;
    }

    /**
     * Returns the next step without storing it: with step 3 this returns 4 and the field stays 3.
     */
    public int getAndAddAnimationStep() {
        return animationStep + 1;
    }

    public boolean isResourceUpdated() {
        return resourceUpdated;
    }

    public void setResourceUpdated(boolean resourceUpdated) {
        this.resourceUpdated = resourceUpdated;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
