/*
 * Base for entities that act only as handles: each stores an SDK reference, an object id and an
 * item id, and reads every property on demand from the SDK using those three values. The typed
 * getters return 0, false or null when there is no SDK, and can optionally remember the first
 * value read for each property name. This class also holds the asynchronous property fetch,
 * equality on class plus both ids, and the download listener contract used by subclasses.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * Base entity object class.
 * </p>
 */
public abstract class EntityBase {

    protected MxBinderSdk mBinderSdk;
    protected String mObjectId;
    protected String mId;
    /**
     * Off by default, so every getter goes to the SDK unless setCacheEnabled(true) has been
     * called.
     */
    private boolean cacheEnabled = false;

    /**
     * Keyed by property name only, and holds boxed values of whichever getter first stored them.
     */
    private Map<String, Object> propertyCache = new HashMap<>();

    public EntityBase(MxBinderSdk sdk, String objectId, String id) {
        mBinderSdk = sdk;
        mObjectId = objectId;
        mId = id;
    }

    /**
     * Chains to the two-string constructor, which takes the SDK from SdkFactory and leaves both
     * ids empty until setObjectId and setId are called.
     */
    public EntityBase() {
        this("", "");
    }

    public EntityBase(String objectId) {
        this(objectId, "");
    }

    public EntityBase(String objectId, String id) {
        this(SdkFactory.getBinderSdk(), objectId, id);
    }

    public String getObjectId() {
        return mObjectId;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * With the cache on, the first read fetches from the SDK and stores the value. Later reads
     * return the stored value unchanged even if the SDK's value changes, until setCacheEnabled is
     * called again.
     */
    protected int getPropertyIntValue(String name) {
        int value;
        if (mBinderSdk == null) {
            value = 0;
        } else {
            if (cacheEnabled) {
                if (propertyCache.containsKey(name)) {
                    value = (int) propertyCache.get(name);
                } else {
                    value = mBinderSdk.getPropertyIntValue(mObjectId, mId, name);
                    propertyCache.put(name, value);
                }
            } else {
                value = mBinderSdk.getPropertyIntValue(mObjectId, mId, name);
            }

        }

        return value;
    }

    protected long getPropertyLongValue(String name) {
        long value;
        if (mBinderSdk == null) {
            value = 0;
        } else {

            if (cacheEnabled) {
                if (propertyCache.containsKey(name)) {
                    value = (long) propertyCache.get(name);
                } else {
                    value = mBinderSdk.getPropertyLongValue(mObjectId, mId, name);
                    propertyCache.put(name, value);
                }
            } else {
                value = mBinderSdk.getPropertyLongValue(mObjectId, mId, name);
            }
        }

        return value;
    }

    protected String getProperty(String name) {
        String value;

        if (mBinderSdk == null) {
            value = null;
        } else {
            if (cacheEnabled) {
                // Uses containsKey rather than a null check, so a property that read as null is
                // cached too and is not fetched again.
                if (propertyCache.containsKey(name)) {
                    value = (String) propertyCache.get(name);
                } else {
                    value = mBinderSdk.getPropertyStringValue(mObjectId, mId, name);
                    propertyCache.put(name, value);
                }
            } else {
                value = mBinderSdk.getPropertyStringValue(mObjectId, mId, name);
            }

        }

        return value;
    }

    protected boolean getPropertyBoolValue(String name) {
        boolean value;
        if (mBinderSdk == null) {
            value = false;
        } else {
            if (cacheEnabled) {
                if (propertyCache.containsKey(name)) {
                    value = (boolean) propertyCache.get(name);
                } else {
                    value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, name);
                    propertyCache.put(name, value);
                }
            } else {
                value = mBinderSdk.getPropertyBoolValue(mObjectId, mId, name);
            }
        }

        return value;
    }

    /**
     * Sends RETRIEVE_PROPERTY for a single key under the caller's request id, so the caller can
     * match the responses. With no SDK it returns without sending anything or calling the
     * listener.
     */
    protected void getPropertyValueAsync(String key, String requestId,
                                         MxBinderSdk.OnResponseListener listener) {
        if (mBinderSdk == null) {
            return;
        }

        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.setItemId(mId);
        req.addDataItem("properties", Arrays.asList(key));

        // Progress reports are requested only when there is a listener to receive them.
        if (listener != null) {
            req.setReportProgress(true);
        }
        mBinderSdk.sendRequest(req, listener);
    }

    @Override
    public String toString() {
        // Uses the fixed label EntityBase for every subclass and prints only the two ids.
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mObjectId='").append(mObjectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * EntityBase object will not call getter function to get value from sdk unless current value
     * not in internal cache, it maybe return cached data. please set property cacheEnabled as false
     * if don't want this behavior to avoid return cached value.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        // Because the cache is cleared on every toggle, values cached before the call are never
        // served afterward.
        this.cacheEnabled = cacheEnabled;
        propertyCache.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because classes are compared with getClass, instances of different classes are never
        // equal, even when their ids match.
        if (o == null || getClass() != o.getClass())
            return false;

        EntityBase that = (EntityBase) o;

        return new EqualsBuilder()
                .append(mId, that.mId)
                .append(mObjectId, that.mObjectId)
                .isEquals();
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the two methods consistent.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(mId)
                .append(mObjectId)
                .toHashCode();
    }

    /**
     * Callback contract for the downloads that subclasses start through getPropertyValueAsync.
     * Each callback carries the request id of the download it belongs to.
     */
    public interface OnDownloadListener {

        void onProgressUpdate(String requestId, long progress, long total);

        void onComplete(String requestId, String path);

        void onError(String requestId, int code, String description);

    }
}
