/*
 * Describes one shared page, whose page_type property tells its kind by the TYPE_ constants.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

public class SharingPage extends EntityBase {

    public static final int TYPE_WHITEBOARD = 0;
    public static final int TYPE_NOT_SUPPORTED = 1;
    public static final int TYPE_WEB = 20;
    public static final int TYPE_IMAGE = 10;
    public static final int TYPE_SCREENSHARE = 80;

    private MxBinderSdk sdk;

    /**
     * The SDK is kept in this class's own field; the base class gets only the object id and page
     * id.
     */
    public SharingPage(MxBinderSdk binderSdk, String objectId, String pageId) {
        super(objectId, pageId);
        this.sdk = binderSdk;
    }

    public int getPageType() {
        return getPropertyIntValue("page_type");
    }
}
