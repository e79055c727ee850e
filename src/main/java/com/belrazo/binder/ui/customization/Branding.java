package com.belrazo.binder.ui.customization;

import android.graphics.ColorFilter;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.branding.OrgBranding;

/**
 * What the organization's branding allows and how it looks: the features come from the branding
 * tags of the organization (a missing tag leaves the feature on), the colors and wording from
 * OrgBranding.
 */
public class Branding {
    private static Branding instance;

    private BrandingInteractor interactor;

    private Branding() {
    }

    /**
     * Synchronized, so threads racing on first use share one instance.
     */
    public static synchronized Branding getInstance() {
        if (instance == null) {
            instance = new Branding();
        }
        return instance;
    }

    public void initialize() {
        interactor = new BrandingInteractorImpl();
    }

    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Every tag read starts the interactor if needed, so a read after cleanup starts a new one.
     */
    private BrandingInteractor tags() {
        if (interactor == null) {
            initialize();
        }
        return interactor;
    }

    private boolean isShown(String tag) {
        // A missing tag reads as 1, which shows the feature; only an explicit 0 hides it.
        return tags().getTagValue(tag, 1) != 0;
    }

    public boolean hasTodo() {
        return isShown(BrandingInteractor.SHOW_TODO);
    }

    public boolean hasMeetNow() {
        return isShown(BrandingInteractor.SHOW_MEET_NOW);
    }

    public boolean hasMeetSchedule() {
        return isShown(BrandingInteractor.SHOW_SCHEDULE_MEET);
    }

    public boolean hasMeetTelephony() {
        return isShown(BrandingInteractor.ENABLE_MEET_TELEPHONY);
    }

    public boolean hasMeetVideo() {
        return isShown(BrandingInteractor.SHOW_MEET_VIDEO);
    }

    public boolean hasScreenShare() {
        return isShown(BrandingInteractor.SHOW_MEET_SHARE_SCREEN);
    }

    public boolean hasStartMeetFromBinder() {
        return isShown(BrandingInteractor.START_MEET_FROM_BINDER);
    }

    public boolean hasOnLineIndicator() {
        return isShown(BrandingInteractor.SHOW_PRESENCE_INDICATOR);
    }

    public boolean hasBinderEmailAddress() {
        return isShown(BrandingInteractor.SHOW_BINDER_EMAIL_ADDRESS);
    }

    public boolean hasBinderOption() {
        return isShown(BrandingInteractor.SHOW_BINDER_OPTIONS);
    }

    public boolean hasAppReview() {
        return isShown(BrandingInteractor.SHOW_APP_REVIEW);
    }

    public boolean hasFeedBack() {
        return isShown(BrandingInteractor.SHOW_SEND_FEEDBACK);
    }

    public boolean hasAddFile() {
        return isShown(BrandingInteractor.SHOW_ADD_FILE);
    }

    public boolean hasMore() {
        // A bit test on the add-file mask. With no tag the mask is ADD_PAGE_FROM_ALL_FEATURES, so
        // More stays on unless the tag clears ADD_PAGE_FROM_MORE_FEATURE.
        return (getAddFileFeatureMask() & BrandingInteractor.ADD_PAGE_FROM_MORE_FEATURE) != 0;
    }

    public int getAddFileFeatureMask() {
        return tags().getTagValue(BrandingInteractor.JSON_ANDROID_ADD_FILE_OPTIONS,
                BrandingInteractor.ADD_PAGE_FROM_ALL_FEATURES);
    }

    public boolean hasClipWatermark() {
        // Unlike the features above, the watermark defaults to off: a missing tag reads as 0.
        return tags().getTagValue(BrandingInteractor.SHOW_NOTE_WATERMARK, 0) != 0;
    }

    public boolean hasClipWatermarkImage() {
        // A null or empty path means no image watermark.
        return !TextUtils.isEmpty(getClipWatermarkImagePath());
    }

    public String getClipWatermarkImagePath() {
        return tags().getBrandingClipWaterMarkPath();
    }

    public String getDefaultBrandingCoverPath() {
        return tags().getBrandingBinderCoverPath();
    }

    public String getBrandingString(String string) {
        // Wording and colors come from OrgBranding, not from the tags.
        return OrgBranding.getInstance().getBrandingString(string);
    }

    public boolean isNavCustomizeEnabled() {
        return OrgBranding.getInstance().isNavCustomizeEnabled();
    }

    public int getBrandingColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    public int getBrandingForegroundColor() {
        return OrgBranding.getInstance().getBrandingForegroundColor();
    }

    public int getMeetColor() {
        return OrgBranding.getInstance().getMeetColor();
    }

    public int getMeetForegroundColor() {
        return OrgBranding.getInstance().getMeetForegroundColor();
    }

    public int getNavBgColor() {
        return OrgBranding.getInstance().getNavBgColor();
    }

    public int getNavFgColor() {
        return OrgBranding.getInstance().getNavFgColor();
    }

    public ColorFilter getBrandingColorFilter() {
        return OrgBranding.getInstance().getBrandingColorFilter();
    }

    public ColorFilter getBrandingForegroundColorFilter() {
        return OrgBranding.getInstance().getBrandingForegroundColorFilter();
    }

    public ColorFilter getMeetColorFilter() {
        return OrgBranding.getInstance().getMeetColorFilter();
    }

    public ColorFilter getNavFgColorFilter() {
        return OrgBranding.getInstance().getNavFgColorFilter();
    }

    public ColorFilter getDisabledColorFilter() {
        return OrgBranding.getInstance().getDisabledColorFilter();
    }
}
