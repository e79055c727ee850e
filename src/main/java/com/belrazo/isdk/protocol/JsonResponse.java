/*
 * Wraps a JSON response body that is parsed once, in the constructor, into a JSONObject, from
 * which the code and state strings are pulled. The code string is mapped to a ResponseCodeType,
 * and the isRequest checks read that type. The remaining accessors read the data object, the error
 * details or string arrays from the parsed object. When the int-code constructor gets an empty
 * body or the INVALID_RESP marker, it swaps in a minimal body carrying a code, so parsing still
 * yields a code type.
 */
package com.belrazo.isdk.protocol;

import com.belrazo.isdk.util.Log;
import com.belrazo.isdk.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * HTTP JSON response model.
 * </p>
 *
 */

public class JsonResponse {
    private final static String INVALID_RESP = "null\n";
    private final static String JSON_SUCCESS = "{\"code\": \"RESPONSE_SUCCESS\"}";
    private final static String JSON_ERROR = "{\"code\": \"RESPONSE_ERROR\"}";
    private final static String JSON_PENDING = "{\"code\": \"RESPONSE_PENDING\"}";

    public final static int RESPONSE_CODE_NONE = 0;
    public final static int RESPONSE_CODE_SUCCESS = 10000;
    /**
     * PENDING is 10001 and ERROR is 10002, one and two above SUCCESS at 10000.
     */
    public final static int RESPONSE_CODE_PENDING = RESPONSE_CODE_SUCCESS + 1;
    public final static int RESPONSE_CODE_ERROR = RESPONSE_CODE_SUCCESS + 2;

    public enum ResponseCodeType {
        SUCCESS,
        ERROR,
        PENDING,
        NONE,
    }
    public String responseCode;
    public String responseStr;
    public String responseState;
    /**
     * Stays null when the body was empty or failed to parse, because JSONObject throws before the
     * assignment.
     */
    private JSONObject mJsonResponse;
    private ResponseCodeType responseCodeType;

    /**
     * Parses the JSON_SUCCESS body, so the code type ends up SUCCESS.
     */
    public JsonResponse() {
        this(JSON_SUCCESS);
    }

    public JsonResponse(int responseCode, String responseStr) {
        if (TextUtils.isEmpty(responseStr) ||
                responseStr.equals(INVALID_RESP)) {
            // Example: code 10001 with an empty body becomes JSON_PENDING, and 10000 becomes
            // JSON_SUCCESS. Anything else, including RESPONSE_CODE_NONE (0), becomes JSON_ERROR
            // and so maps to ERROR.
            if (responseCode == RESPONSE_CODE_PENDING)
                responseStr = JSON_PENDING;
            else if (responseCode == RESPONSE_CODE_SUCCESS)
                responseStr = JSON_SUCCESS;
            else
                responseStr = JSON_ERROR;
        }

        if (responseStr.equals(INVALID_RESP))
        {
            Log.e("JsonResponse", "JsonResponse response is INVALID_RESP, need check internal SDK!");
        }

        this.responseStr = responseStr;
        parseResponse();
    }

    /**
     * A null or empty string is stored but not parsed, so the code, state, parsed object and code
     * type all stay null.
     */
    public JsonResponse(String response) {
       this.responseStr = response;

        if (!TextUtils.isEmpty(response)) {
            parseResponse();
        }
    }

    private void parseResponse() {
        try {
            mJsonResponse = new JSONObject(responseStr);
            // A body without a code key leaves responseCode and the code type null. Every
            // isRequest check then returns false.
            if (mJsonResponse.has("code")) {
                responseCode = mJsonResponse.optString("code", null);
                setResponseCodeType();
            }
            if (mJsonResponse.has("state")) {
                responseState = mJsonResponse.optString("state", null);
                mJsonResponse.put("state", responseState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getState() {
        return responseState;
    }
    public ResponseCodeType getCodeType() {
        return responseCodeType;
    }
    /**
     * "RESPONSE_FAILED" and the "RESPONSE_ERROR" body used above map to ERROR; any other code maps
     * to NONE, and such a response is neither done nor successful.
     */
    private void setResponseCodeType() {
        switch (this.responseCode) {
            case "RESPONSE_SUCCESS":
                responseCodeType = ResponseCodeType.SUCCESS;
                break;
            case "RESPONSE_PENDING":
                responseCodeType = ResponseCodeType.PENDING;
                break;
            case "RESPONSE_FAILED":
            case "RESPONSE_ERROR":
                responseCodeType = ResponseCodeType.ERROR;
                break;
            default:
                responseCodeType = ResponseCodeType.NONE;
                break;
        }
    }
    /**
     * PENDING, NONE and an unset code type all count as not done.
     */
    public boolean isRequestDone() {
        return (responseCodeType  == ResponseCodeType.SUCCESS  || responseCodeType == ResponseCodeType.ERROR);
    }
    public boolean isRequestSuccess() {
        return (responseCodeType == ResponseCodeType.SUCCESS);
    }
    public boolean isRequestPending() {
        return (responseCodeType == ResponseCodeType.PENDING);
    }

    @Override
    public String toString() {
        return responseStr;
    }

    /**
     * Returns null when the body was not parsed, when there is no data key, or when its value is
     * not a JSON object.
     */
    public JsonResponseData getDatas() {
       JsonResponseData mResponseData = null;

       if (mJsonResponse != null) {
           JSONObject jsonObject =  mJsonResponse.optJSONObject("data");
           if (jsonObject != null)
               mResponseData = new JsonResponseData(jsonObject);
       }
        return mResponseData;
    }

    /**
     * Returns null rather than an empty array when the key is absent, holds no array, or holds an
     * empty array.
     */
    public String[] stringArrayValueWithKey(String key) {
        String stringArray[] = null;
        JSONArray jsonArray = mJsonResponse.optJSONArray(key);
        if (jsonArray != null && jsonArray.length()>0) {

            stringArray = new String[jsonArray.length()];
            for (int i = 0; i < stringArray.length; i++) {

                stringArray[i] = jsonArray.optString(i, null);
            }
        }
        return stringArray;
    }

    @Deprecated
    public JsonResponseData getError() {
        JsonResponseData mResponseData = null;

       if (mJsonResponse != null) {
           JSONObject jsonObject =  mJsonResponse.optJSONObject("error");
           if (jsonObject != null)
               mResponseData = new JsonResponseData(jsonObject);
       }

        return mResponseData;
    }

    /**
     * Reads error.detail_code through JsonResponseData.intValueWithKey. A missing error object or
     * a missing detail_code both give 0.
     */
    public int getErrorCode() {
        int errorCode = 0;
        JSONObject jsonObject =  mJsonResponse == null ? null : mJsonResponse.optJSONObject("error");
        if (jsonObject != null) {
            JsonResponseData errorData = new JsonResponseData(jsonObject);
            errorCode = errorData.intValueWithKey("detail_code");
        }
        return errorCode;
    }

    /**
     * Returns null when there is no error object. It returns an empty string when the error object
     * has no description, since optString without a fallback defaults to empty.
     */
    public String getErrorDescription() {
        String errorDescription = null;
        JSONObject jsonObject =  mJsonResponse == null ? null : mJsonResponse.optJSONObject("error");
        if (jsonObject != null) {
            errorDescription = jsonObject.optString("description");
        }
        return errorDescription;
    }

    public enum ResponseErrorCode {

    }
}
