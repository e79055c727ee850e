/*
 * Reads branding settings from binder SDK properties. Tag lookups go through loadTags, which
 * parses the user's org_tags property once and keeps the JSONObject until cleanup clears it. The
 * cover path, watermark path and branding flag are read directly from the organization named by
 * MyProfileInteractorImpl. They fall back to null or false when no profile or org id is available.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.util.TextUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandingInteractorImpl implements BrandingInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BrandingInteractorImpl.class);

    private final MxBinderSdk binderSdk;
    /**
     * Lazily parsed tags. Null means they have not been loaded yet, or the stored JSON was empty.
     */
    private JSONObject tags;

    public BrandingInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public int getTagValue(String key, int defaultValue) {
        JSONObject tags = loadTags();
        if (tags != null) {
            // optInt falls back to defaultValue when the key is missing or its value cannot be
            // read as a number.
            return tags.optInt(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public String getBrandingBinderCoverPath() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if (profileInteractor == null) {
            return null;
        }
        String orgId = profileInteractor.getOrgId();
        if (StringUtils.isEmpty(orgId)) {
            return null;
        }
        return binderSdk.getPropertyStringValue(orgId, "", "branding_binder_cover_path");
    }

    @Override
    public String getBrandingClipWaterMarkPath() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if (profileInteractor == null) {
            return null;
        }
        String orgId = profileInteractor.getOrgId();
        if (StringUtils.isEmpty(orgId)) {
            return null;
        }
        return binderSdk.getPropertyStringValue(orgId, "", "branding_record_water_mark_path");
    }

    @Override
    public String getTagValue(String key, String defaultValue) {
        JSONObject tags = loadTags();
        if (tags != null) {
            return tags.optString(key, defaultValue);
        }
        return defaultValue;
    }

    @Override
    public boolean hasBranding() {
        MyProfileInteractor profileInteractor = MyProfileInteractorImpl.getInstance();
        if (profileInteractor == null) {
            return false;
        }

        String orgId = profileInteractor.getOrgId();
        if (StringUtils.isEmpty(orgId)) {
            return false;
        }

        return binderSdk.getPropertyBoolValue(orgId, "", "org_has_branding");
    }

    @Override
    public void cleanup() {
        // Forces the next tag lookup to read and parse org_tags again.
        tags = null;
    }

    /**
     * An empty property leaves tags null, so the next call reads the property again. Malformed
     * JSON instead caches an empty object, so every lookup returns its default until cleanup.
     * Without an SDK, a new empty object is returned each time, which likewise yields defaults.
     */
    private JSONObject loadTags() {
        if (binderSdk == null) {
            return new JSONObject();
        }
        if (tags == null) {
            String json = binderSdk.getPropertyStringValue(binderSdk.getUserId(), "", "org_tags");
            logger.debug("getOrgTags(), json={}", json);
            try {
                if (!TextUtils.isEmpty(json)) {
                    tags = new JSONObject(json);
                }
            } catch (JSONException e) {
                tags = new JSONObject();
            }
        }
        return tags;
    }
}
