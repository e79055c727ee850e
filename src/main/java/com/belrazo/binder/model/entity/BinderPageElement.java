/*
 * Represents one drawing element on a page, whose type and markup come from the "svg_tag_type" and
 * "svg_tag" properties. Two SDK requests address the element by mId within mObjectId. HAS_RESOURCE
 * checks for a named resource and yields a boolean, while GET_RESOURCE_PATH reports a resource's
 * path through a callback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderPageElement extends EntityBase {
    
    /**
     * Written by the HAS_RESOURCE response listener and read back by hasResource after the request
     * is sent.
     */
    private boolean resourceFound;

	public int getType(){
		return (int)super.getPropertyLongValue("svg_tag_type");
	}
	
	public long getCreatedTime(){
	    return super.getPropertyLongValue("created_time");
	}
	
	public String getSvgTag(){
		return super.getProperty("svg_tag");
	}
	
	/**
	 * An empty or null name returns false without sending a request. Otherwise the field is reset
	 * to false first, so a result from an earlier call cannot leak into this one. The value read
	 * afterwards is whatever the listener stored; a non-SUCCESS response or missing data leaves it
	 * false.
	 */
	public boolean hasResource(String resName){
	    boolean found = false;
	    if (!StringUtils.isEmpty(resName)) {
	        resourceFound = false;
	        JsonRequest req = new JsonRequest("HAS_RESOURCE");
            String requestId = UUID.randomUUID().toString();
            req.setRequestId(requestId);
            req.setItemId(mId);
            req.setObjectId(mObjectId);
            req.addDataItem("resource_name", resName);
            mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData data = response.getDatas();
                        if (data != null) {
                            resourceFound = data.boolValueWithKey("result");
                        }
                    }
                }
            });
            found = resourceFound;
	    }
	    return found;
	}
	
	public boolean isDeleted(){
	    return super.getPropertyBoolValue("is_deleted");
	}
	
	/**
	 * Reports only through the callback; an empty name sends nothing and the callback is never
	 * invoked. On SUCCESS the path is read from "resource_path" inside "properties", and
	 * onCompleted receives null if either level is missing. Any other code calls onError with the
	 * response's error code and description. A null callback is allowed and simply skipped.
	 */
	public void fetchResourcePath(final String resourceName, final Interactor.Callback<String> callback){
	    if (!StringUtils.isEmpty(resourceName)){
	        JsonRequest req = new JsonRequest("GET_RESOURCE_PATH");
	        String requestId = UUID.randomUUID().toString();
            req.setRequestId(requestId);
            req.setItemId(mId);
            req.setObjectId(mObjectId);
            req.addDataItem("resource_name", resourceName);
            mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    JsonResponse.ResponseCodeType code = response.getCodeType();
                    if (code == JsonResponse.ResponseCodeType.SUCCESS){
                        String path = null;
                        JsonResponseData data = response.getDatas();
                        if (data != null){
                            JsonResponseData properties = data.dataWithKey("properties");
                            if (properties != null){
                                path = properties.stringValueWithKey("resource_path");
                            }
                        }
                        if (callback != null){
                            callback.onCompleted(path);
                        }
                    }else{
                        if (callback != null){
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
	    }
	}
}
