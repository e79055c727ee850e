/*
 * Stores an audio clip as an <audio> entry in the SVG. href is the file name written into the
 * markup, and localLink is the file path on the device. getResources pairs href with localLink for
 * saving. The loadResources overloads turn a stored href back into a local path, one through the
 * page element and one through the asynchronous model callback. tagGenerate writes the tag,
 * starting with whatever extra attributes otherSVGAttributeString leaves after stripping position,
 * type and href.
 */
package com.am.svg;

import android.view.View;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BinderPageElement;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SvgAudioElement extends SvgElement {
    private float audioLevel = 1.0f;
    private String href = null;
    /**
     * MIME type written into the type attribute.
     */
    private String audioType = "audio/3gpp";

    private String localLink = null;

    public void setAudioLevel(float level) {
        this.audioLevel = level;
    }

    public float getAudioLevel() {
        return audioLevel;
    }

    public void setHref(String link) {
        href = link;
    }

    public String getHref() {
        return href;
    }

    public void setAudioType(String type) {
        audioType = type;
    }

    public String getAudioType() {
        return audioType;
    }

    public String getLocalLink() {
        return localLink;
    }

    public void setLocalLink(String link) {
        this.localLink = link;
    }

    @Override
    public Type getType() {
        return Type.svgAudio;
    }

    @Override
    public void copyWithElement(SvgElement another) {
        super.copyWithElement(another);
        if (another instanceof SvgAudioElement) {
            SvgAudioElement elementAudio = (SvgAudioElement) another;
            this.audioType = elementAudio.audioType;
            this.href = elementAudio.href;
            this.audioLevel = elementAudio.audioLevel;
            this.localLink = elementAudio.localLink;
        }
    }

    @Override
    public boolean getResources(ArrayList<String> resources, ArrayList<String> filesPath) {
        boolean ret = false;
        // Null lists give false and are left untouched. Otherwise both lists are cleared first, so
        // a false result leaves them empty. A pair is added only when both links are set and the
        // local file exists.
        if (resources == null || filesPath == null) {
            return false;
        }

        resources.clear();
        filesPath.clear();

        if (localLink == null || href == null) {
            return false;
        } else {
            File file = new File(localLink);
            if (!file.exists()) {
                return false;
            }
        }
        resources.add(href);
        filesPath.add(localLink);
        ret = true;
        return ret;
    }

    @Override
    public boolean loadResources(BinderPageElement boardElement) {
        boolean ret = false;

        if (href == null) {
            return false;
        } else {
            // localLink is overwritten even when the lookup gives null or an empty string, and in
            // that case false is returned.
            localLink = boardElement.getResourcePath(href);
            if (localLink == null || localLink.equalsIgnoreCase("")) {
                return false;
            }
        }
        ret = true;
        return ret;
    }

    @Override
    void performAction(String action, View fromView) {

    }

    @Override
    public ShapeDrawStyle getShapeDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public String otherSVGAttributeString() {
        if (otherAttributes == null || otherAttributes.size() == 0) {
            return "";
        }

        // These keys are removed from the stored map itself, so later calls also see the map
        // without them; tagGenerate writes type and xlink:href on its own.
        otherAttributes.remove("x");
        otherAttributes.remove("y");
        otherAttributes.remove("type");
        otherAttributes.remove("xlink:href");

        if (otherAttributes.size() == 0)
            return "";

        Boolean bFirstOne = true;
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> attrsSet = otherAttributes.entrySet();
        Iterator<Map.Entry<String, String>> iter = attrsSet.iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            Object val = entry.getValue();

            // Only the first pair gets a leading space; every pair ends in a space, in the map's
            // iteration order.
            if (bFirstOne) {
                bFirstOne = false;
                buffer.append(String.format(Locale.US, " %s=\"%s\" ", key, val));
            } else {
                buffer.append(String.format(Locale.US, "%s=\"%s\" ", key, val));
            }
        }

        return buffer.toString();
    }

    @Override
    public String tagGenerate() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<audio ");

        String otherAttirbuts = otherSVGAttributeString();
        if (otherAttirbuts.length() > 0)
            buffer.append(otherAttirbuts);

        // An id is written only when the extra attributes don't already carry one.
        if (getId() != null && getId().length() > 0 && !getOtherAttributes().containsKey("id")) {
            buffer.append(" id=\"").append(getId()).append("\" ");
        }

        // An element with no id of its own begins on a click of its parent: a parent id g1 gives
        // begin="g1.click".
        if(getId() == null && getParent() != null && getParent().getId() != null) {
            buffer.append("begin=\"").append(getParent().getId()).append(".click\" ");
        }

        // The level uses the float's default string form, e.g. 1.0.
        buffer.append("audio-level")
                .append("=\"")
                .append(audioLevel)
                .append("\" ");

        buffer.append(String.format(Locale.US, "type=\"%s\" ", getAudioType()));
        buffer.append(String.format(Locale.US, "xlink:href=\"%s\" ", getHref() != null ? getHref() : ""));

        buffer.append(" />");
        return buffer.toString();

    }

    @Override
    public void loadResources(final Interactor.Callback<Void> callback) {
        // Success stores the returned path; an error leaves localLink unchanged. Both report
        // completion with null. With no mModelCallback nothing is requested and callback is not
        // called.
        if (this.mModelCallback != null) {
            this.mModelCallback.getResourcePath(this.getUniqueId(), this.href, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String response) {
                    storeLocalLink(response);
                }

                public void storeLocalLink(String response) {
                    localLink = response;
                    callback.onCompleted(null);
                }

                @Override
                public void onError(int errCode, String errMessage) {
                    callback.onCompleted(null);
                }
            });
        }
    }
}
