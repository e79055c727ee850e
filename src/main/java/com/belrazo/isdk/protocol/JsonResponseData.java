package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * HTTP response data model, used for accessing data of a JSON response.
 * </p>
 *
 */
public class JsonResponseData {
    private JSONObject mContent;

    /**
     * constructor.
     *@param content
     *          json content.
     */
    public JsonResponseData(JSONObject content) {
        mContent = content;
    }

    /**
     * check specified key exists or not.
     * @param key
     *          specified key.
     * @return
     *          true or false
     */
    public boolean hasKey(String key) {
        // Every accessor treats a null key or null content as absent and returns the type's
        // default: false, null, 0 or an empty list.
        return (key != null && mContent != null)  ? mContent.has(key) : false;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public boolean boolValueWithKey(String key) {
        return (key != null && mContent != null)  ? mContent.optBoolean(key, false) : false;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public String stringValueWithKey(String key) {
        return (key != null && mContent != null)  ? mContent.optString(key, null) : null;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public long longValueWithKey(String key) {
        return (key != null && mContent != null)  ? mContent.optLong(key, 0) : 0;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public int intValueWithKey(String key) {
        return (key != null && mContent != null)  ? mContent.optInt(key, 0) : 0;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public double doubleValueWithKey(String key) {
        // Missing or non-numeric values give 0 rather than NaN.
        return (key != null && mContent != null)  ? mContent.optDouble(key, 0) : 0;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public List<JsonResponseData> datasWithKey(String key) {
        List<JsonResponseData> JsonResponseDatas = new ArrayList<JsonResponseData>();
        JSONObject jsonObject;
        JSONArray jsonArray;

        if (key != null && mContent != null) {
            jsonArray = mContent.optJSONArray(key);
            if (jsonArray != null) {
                for (int i = 0; i< jsonArray.length(); i++) {
                    // Elements that are not objects are skipped, so the list can be shorter than
                    // the array.
                    jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        JsonResponseDatas.add(new JsonResponseData(jsonObject));
                    }
                }
            }
        }
        return JsonResponseDatas;
    }

    public List<String> stringArrayValueWithKey(String key) {
        List<String> stringArray = new ArrayList<String>();
        if (key != null && mContent != null) {
            JSONArray jsonArray = mContent.optJSONArray(key);

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Unlike the JsonResponse version, missing elements become "" rather than
                    // null, and an empty array gives an empty list.
                    stringArray.add(jsonArray.optString(i));
                }
            }
        }
        return stringArray;
    }

    /**
     * Returns 0 both for an empty array and when the value under the key is not an array.
     */
    public int dataSizeWithKey(String key) {
        int length = 0;
        if (key != null && mContent != null) {
            JSONArray jsonArray = mContent.optJSONArray(key);
            if (jsonArray != null) {
                length = jsonArray.length();
            }
        }
        return length;
    }

    /**
     * get value of specified key.
     * @param key
     *          specified key.
     * @return
     *          value of key
     */
    public JsonResponseData dataWithKey(String key) {
        JsonResponseData jsonResponseData = null;

        if (key != null && mContent != null) {
           JSONObject jsonObject =  mContent.optJSONObject(key);
           if (jsonObject != null)
            jsonResponseData = new JsonResponseData(jsonObject);
        }
        return jsonResponseData;
    }
}
