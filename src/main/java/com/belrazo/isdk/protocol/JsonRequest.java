package com.belrazo.isdk.protocol;

import android.os.Build;

import com.belrazo.isdk.util.TextUtils;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Client request model, serialized as a JSON object.
 * </p>
 */
public class JsonRequest {
    /**
     * Stand-in for a JSON null value, used when wrapping a null data item.
     */
    public static final Object NULL = new Object() {
        // Equals null as well as itself, so wrap treats a value already equal to NULL as wrapped
        // and passes it through.
        @Override
        public boolean equals(Object o) {
            return o == this || o == null;
        }
        @Override
        public String toString() {
            return "null";
        }
    };
    private String mRequestType;
    private String mObjectId;
    private String mItemId;
    private String mRequestId;
    private boolean mIsSubscribed;
    private boolean mIsReportProgress;
    private boolean mIsSilent;
    private JSONObject mContent = new JSONObject();

    /**
     * The constructor.
     * @param type
     *              must provide request type.
     */
    public JsonRequest(String type) {
        // The constructor does not check for an empty type, unlike setType.
        mRequestType = type;
        try {
            mContent.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set request type.
     * @param type
     *              request type, must not be empty.
     */
    public void setType(String type) {
        // Rejects both null and empty types, so the "type" key is never cleared once it is set
        // through here.
        if (TextUtils.isEmpty(type)) {
            throw new InvalidParameterException("type must not be null");
        }
        mRequestType = type;
        try {
            mContent.put("type", mRequestType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get request type.
     * @return
     *              request type.
     */
    public String getType() {
        return mRequestType;
    }

    /**
     * set request id.
     * @param id
     *              request id.
     */
    public void setRequestId(String id) {
        mRequestId = id;
        try {
            mContent.put("request_id", mRequestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get request id.
     * @return
     *              request id.
     */
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * set request object id.
     * @param id
     *          object id.
     */
    public void setObjectId(String id) {
        mObjectId = id;
        try {
        mContent.put("object_id", mObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set item id.
     * @param id
     *          item id.
     */
    public void setItemId(String id) {
        mItemId = id;
        try {
            mContent.put("item_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * check if the request is subscribe request or not.
     * @return
     *          true if it is, else false.
     */
    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    /**
     * set subscribe flag.
     * @param isSubscribed
     *          subscribe flag.
     */
    public void setSubscribe(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
        try {
            // The "options" object is created on first use and shared, so subscribe, silent and
            // progress flags can be set in any order and all are kept.
            JSONObject jsonOption;
            if (!mContent.has("options")) {
                jsonOption = new JSONObject();
                mContent.put("options", jsonOption);
            }
            else {
                jsonOption = mContent.getJSONObject("options");
            }
            jsonOption.put("is_subscribe", isSubscribed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set silent flag.
     * @param isSilent
     *          silent flag.
     */
    public void setSilent(boolean isSilent) {
        mIsSilent = isSilent;
        try {
            JSONObject jsonOption;
            if (!mContent.has("options")) {
                jsonOption = new JSONObject();
                mContent.put("options", jsonOption);
            }
            else {
                jsonOption = mContent.getJSONObject("options");
            }
            jsonOption.put("silent", isSilent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * check if it need to report progress.
     * @return
     *          true if it is, else false.
     */
    public boolean isReportProgress() {
        return mIsReportProgress;
    }

    /**
     * set report progress flag.
     * @param isReportProgress
     *          report progress flag.
     */
    public void setReportProgress(boolean isReportProgress) {
        mIsReportProgress = isReportProgress;
        try {
            JSONObject jsonOption;
            if (!mContent.has("options")) {
                jsonOption = new JSONObject();
                mContent.put("options", jsonOption);
            }
            else {
                jsonOption = mContent.getJSONObject("options");
            }
            jsonOption.put("report_progress", isReportProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * add parameter entry to the request data.
     * @param key
     *      key of parameter.
     * @param params
     *      value of parameter, wrapped into a JSON value.
     */
    public void addDataItem(String key, Object params) {
        // Each key replaces any earlier value under the same key in "data".
        try {
            JSONObject jsonData;
            if (!mContent.has("data")) {
                jsonData = new JSONObject();
                mContent.put("data", jsonData);
            }
            else {
                jsonData = mContent.getJSONObject("data");
            }
            // JSONObject.wrap only exists from API 19, so older devices use the local copy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                jsonData.put(key, wrap(params));
            } else {
                jsonData.put(key, JSONObject.wrap(params));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * add filters entry for the request.
     * @param key
     *      key of filter.
     */
    public void addFilter(String key) {
        try {
            JSONArray jsonData;
            // Filters are appended, so adding the same key twice gives it twice in the array.
            if (!mContent.has("filters")) {
                jsonData = new JSONArray();
                mContent.put("filters", jsonData);
            }
            else {
                jsonData = mContent.getJSONArray("filters");
            }
            jsonData.put(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return JSON string of the request.
     *
     * @return string
     */
    @Override
    public String toString() {
        return mContent.toString();
    }

    // Fallback for JSONObject.wrap on API levels below 19.
    private static Object wrap(Object o) {
        if (o == null) {
            return NULL;
        }
        // Values that are already JSON, or equal to NULL, are returned as they are.
        if (o instanceof JSONArray || o instanceof JSONObject || o.equals(NULL)) {
            return o;
        }
        try {
            if (o instanceof Collection) {
                return new JSONArray((Collection) o);
            }
            else if (o.getClass().isArray()) {
                JSONArray arr = new JSONArray();
                int length = Array.getLength(o);
                for (int i = 0; i < length; ++i) {
                    // Each element is wrapped in turn, so nested arrays become nested JSONArrays;
                    // for example int[]{1,2} gives [1,2].
                    arr.put(wrap(Array.get(o, i)));
                }
                return arr;
            }
            if (o instanceof Map) {
                return new JSONObject((Map) o);
            }

            if (o instanceof Boolean || o instanceof Byte ||
                    o instanceof Character || o instanceof Double ||
                    o instanceof Float || o instanceof Integer ||
                    o instanceof Long || o instanceof Short || o instanceof String) {
                return o;
            }
            // Other JDK types, such as a BigDecimal, are sent as their toString text, while app
            // types fall through to null.
            if (o.getClass().getPackage().getName().startsWith("java.")) {
                return o.toString();
            }

        } catch (Exception ignored) {
        }
        return null;
    }
}
