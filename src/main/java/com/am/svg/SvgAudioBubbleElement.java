/*
 * Groups up to one image, one text area and one audio clip under a single annotation, finding each
 * child again by exact class instead of holding it in a field. The update methods create a missing
 * child, copy the group's stroke and fill onto it, attach it, and then refresh its content.
 * getBubbleTagData reads the same children back into a BubbleTagData. Its bubble and voice flags
 * decide both the element type and the extra click attribute that tagGenerate writes. translate
 * and scale move the group's center and pass the same change to every child.
 */
package com.am.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FilenameUtils;

public class SvgAudioBubbleElement extends SvgGroupElement {

    private float weight = 50.0f;

    /**
     * Returns the first child whose class equals clz exactly, so subclasses never match. A null
     * child list is replaced by an empty one before null is returned, which lets callers add to
     * getChildrens() straight after.
     */
    public SvgElement findElementByClass(Class clz) {
        if (null != getChildrens()) {
            for (SvgElement e : getChildrens()) {
                if (e.getClass() == clz)
                    return e;
            }
        } else {
            this.setChildens(new ArrayList<SvgElement>());
        }

        return null;
    }

    private void copyStyleTo(SvgElement sub) {
        sub.setStrokeColor(this.getStrokeColor());
        sub.setStrokeWidth(this.getStrokeWidth());
        sub.setFillColor(this.getFillColor());
    }

    public void updateImagePath(String localPath, PointF cp, int width, int height) {
        SvgImageElement imageElement = null;

        imageElement = (SvgImageElement) findElementByClass(SvgImageElement.class);
        // Size and position are set only when the image is first created, centred on cp; later
        // calls change just the link. width / 2 is integer division, so a width of 65 gives an
        // offset of 32.
        if (null == imageElement) {
            imageElement = new SvgImageElement();
            copyStyleTo(imageElement);
            imageElement.setParent(this);
            getChildrens().add(imageElement);

            imageElement.setWidth(width);
            imageElement.setHeight(height);

            imageElement.setX(cp.x - width / 2);
            imageElement.setY(cp.y - height / 2);

            imageElement.setCenterPt(new PointF(width / 2, height / 2));
        }

        imageElement.setLocalLink(localPath);
        // Only the file name goes into href, e.g. "a/b/c.png" gives "c.png"; the full path stays
        // in the local link.
        imageElement.setHref(FilenameUtils.getName(localPath));

        imageElement.generatePath();
    }

    public void updateTextString(BubbleTagData data, PointF cp, int width, int height) {
        int w = width;
        int h = height;

        SVGTextareaElement svgTextarea = null;

        svgTextarea = (SVGTextareaElement) findElementByClass(SVGTextareaElement.class);
        if (null == svgTextarea) {
            svgTextarea = new SVGTextareaElement();
            copyStyleTo(svgTextarea);
            svgTextarea.setParent(this);
            getChildrens().add(svgTextarea);
        }

        // Size and contents are refreshed on every call, and the height is measured after the
        // contents are set, so centring uses the new text.
        svgTextarea.setWidth(w);
        svgTextarea.setHeight(h);

        svgTextarea.setContents(data.mTextString);
        int textHeight = svgTextarea.calculateTextHeight();
        // Bubbles centre the text on cp.x and 64 units above the centre, plain tags centre it on
        // cp, and voice-only tags keep their previous position.
        if(data.mIsBubble) {
            svgTextarea.setX(cp.x - width / 2);
            svgTextarea.setY(cp.y - textHeight/2 - 64f);

        } else if(!data.mIsBubble && !data.mIsVoice) {
            svgTextarea.setX(cp.x - width / 2);
            svgTextarea.setY(cp.y - textHeight/2);
        }


        // Integer.MIN_VALUE counts the same as null and removes the outline.
        if (data.mOutlineColor == null || data.mOutlineColor == Integer.MIN_VALUE) {
            svgTextarea.setStrokeColor(null);
        } else {
            svgTextarea.setStrokeColor(data.mOutlineColor);
        }

        svgTextarea.setStrokeWidth(data.mStrokeWidth);

        svgTextarea.setFillColor(data.mFontColor);
        svgTextarea.setFontWeight(data.mIsFontBold?"bold":"normal");
        svgTextarea.setFontStyle(data.mIsFontItalic?"italic":"normal");
        svgTextarea.setWeight(data.mFontSize);
        svgTextarea.setAlign(data.mAlign);
        svgTextarea.setFontname(null==data.mFontName?"sans-serif":data.mFontName);

        svgTextarea.generatePath();
    }

    public void updateAudioPath(String localPath) {
        SvgAudioElement audioElement = null;

        audioElement = (SvgAudioElement) findElementByClass(SvgAudioElement.class);

        // A null or empty path removes the audio child; otherwise the child is created if missing
        // and then relinked.
        if (TextUtils.isEmpty(localPath)) {
            if (audioElement != null) {
                getChildrens().remove(audioElement);
            }
        } else {
            if (null == audioElement) {
                audioElement = new SvgAudioElement();
                copyStyleTo(audioElement);
                audioElement.setParent(this);
                getChildrens().add(audioElement);
            }

            audioElement.setLocalLink(localPath);
            audioElement.setHref(FilenameUtils.getName(localPath));
        }
    }

    @Override
    public void translate(float x, float y) {
        centerPt.x += x;
        centerPt.y += y;
        for (SvgElement element : getChildrens()) {
            element.translate(x,y);
        }
    }

    @Override
    public void scale(float factor) {
        // The base class scales first, then the center and each child scale by the same factor
        // about the origin.
        super.scale(factor);
        centerPt.x *= factor;
        centerPt.y *= factor;
        for(SvgElement element : getChildrens()){
            element.scale(factor);
        }
    }

    @Override
    public void drawSelected(Canvas canvas) {
        draw(canvas, true);
    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle()
    {
        return ShapeDrawStyle.AudioBubble;
    }

    public void setWeight(float s) {
        this.weight = s;
    }

    public BubbleTagData getBubbleTagData() {
        // A fresh object is built on each call. Only text, style and voice path come from the
        // children; mIsBubble and mIsVoice are not read from them here.
        BubbleTagData data = new BubbleTagData(true);
        data.mId = getId();
        data.parseID();

        SVGTextareaElement svgTextarea = (SVGTextareaElement) findElementByClass(SVGTextareaElement.class);
        if (null != svgTextarea) {
            data.mTextString = svgTextarea.getContents();
            data.mFontColor = svgTextarea.getFillColor();
            data.mOutlineColor = svgTextarea.getStrokeColor();
            data.mIsFontBold = svgTextarea.isBold();
            data.mIsFontItalic = svgTextarea.isItalic();
            data.mFontName = svgTextarea.fontName;
            data.mFontSize = svgTextarea.getWeight();
            // A text area with no alignment reports center.
            data.mAlign = svgTextarea.align == null?"center":svgTextarea.align;
            data.mStrokeWidth = svgTextarea.getStrokeWidth();
        }
        SvgAudioElement svgAudio = (SvgAudioElement) findElementByClass(SvgAudioElement.class);
        if (null != svgAudio) {
            data.mVoicePath = svgAudio.getLocalLink();
        }

        return data;
    }
    @Override
    public String tagGenerate() {
        BubbleTagData bubbleTagData = getBubbleTagData();

        // Tags that are neither voice nor bubble get view="<id>.click" before the base class
        // writes the tag; the map is created on first use.
        if (!bubbleTagData.mIsVoice && !bubbleTagData.mIsBubble) {
            if (otherAttributes == null) {
                otherAttributes = new HashMap<String, String>();
            }

            otherAttributes.put("view", getId()+".click");
        }

        return super.tagGenerate();
    }

    @Override
    public int getElementType() {
        // Tag data is rebuilt on each call; bubble is tested first and gives 0, voice gives 40 and
        // anything else 50.
        BubbleTagData bubbleTagData = getBubbleTagData();

        if(bubbleTagData.mIsBubble)
            return 0;
        else if(bubbleTagData.mIsVoice)
            return 40;
        else
            return 50;
    }
}
