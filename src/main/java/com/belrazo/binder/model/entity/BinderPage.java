/*
 * Represents one page of a binder. Typed getters read page properties through EntityBase, type
 * checks classify the page against Constants.BinderPageType, and download methods fetch page
 * assets through getPropertyValueAsync. The file and original-resource getters build lightweight
 * entities sharing this page's object id, or return null when no id is stored. Each of the four
 * download methods keeps a private field holding the UUID of its in-flight request. A second call
 * while that field is set does nothing, and the field is cleared once the response reports the
 * request is done.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderPage extends EntityBase {

	/**
	 * Holds the UUID of a pending thumbnail download, not a path; empty means no download is in
	 * flight. getThumbnailPath() reads the property and never this field.
	 */
	private String thumbnailPath;

	/**
	 * Pending-download marker for downloadBackgroundPath, used the same way as thumbnailPath.
	 */
	private String backgroundPath;

	/**
	 * Pending-download marker for downloadVectorPath.
	 */
	private String vectorPath;

	/**
	 * Pending-download marker for downloadOriginalImage.
	 */
	private String originalImagePath;

	public String getBinderId() {
		return super.getProperty("binder_id");
	}

	public int getType() {
		return super.getPropertyIntValue("page_type");
	}

	public String getName() {
		return super.getProperty("name");
	}

	public long getUpdatedTime() {
		return super.getPropertyLongValue("updated_time");
	}

	/**
	 * Builds a new BinderFile from the "file" id on every call, or returns null when the page has
	 * no file.
	 */
	public BinderFile getFile() {
		BinderFile file = null;
		String id = super.getProperty("file");
		if ( StringUtils.isNotEmpty(id)) {
			file = new BinderFile();
			file.setId(id);
			file.setObjectId(mObjectId);
		}
		return file;
	}

	public String getUrl() {
		return super.getProperty("url");
	}

	public int getPageNumber() {
		return super.getPropertyIntValue("page_number");
	}
	
	public boolean isServerPage(){
	    return super.getPropertyBoolValue("is_server_page");
	}
	
	public long getWidth(){
	    return super.getPropertyLongValue("width");
	}
	
	public long getHeight(){
        return super.getPropertyLongValue("height");
    }
	
	public long getRotation(){
        return super.getPropertyLongValue("rotate");
    }
	
	public long getThumbnailRotation(){
        return super.getPropertyLongValue("thumbnail_rotate");
    }
	
	public boolean isEmptyWhiteboard(){
        return super.getPropertyBoolValue("is_empty_whiteBoard");
    }
	
	/**
	 * The long count is narrowed to int; hasAnnotation tests this value for being greater than
	 * zero.
	 */
	public int getElementCount(){
	    return (int) super.getPropertyLongValue("elements_count");
	}
	
	public boolean hasThumbnail() {
		return super.getPropertyBoolValue("has_thumbnail");
	}

	public String getThumbnailPath() {
		return super.getProperty("thumbnail_path");
	}
	
	public int getCommentCount(){
        return (int)super.getPropertyLongValue("comments_count");
    }
	
	public boolean isDeleted(){
	    return super.getPropertyBoolValue("is_deleted");
	}
	
	public String getVectorUrl(){
	    return super.getProperty("vector_url");
	}

	public boolean hasVector(){
        return super.getPropertyBoolValue("has_vector");
    }
	
	public String getVectorPath() {
        return  super.getProperty("vector_path");
    }
	
	public String getVectorName(){
        return super.getProperty("vector_resource_name");
    }
	
	public String getVectorContentType(){
        return super.getProperty("vector_resource_content_type");
    }
	
	public long getVectorDuration(){
        return super.getPropertyLongValue("vector_duration");
    }
	
	public long getVectorSize(){
        return super.getPropertyLongValue("vector_size");
    }
	
	public boolean hasBackground(){
        return super.getPropertyBoolValue("has_background");
    }
	
	public String getBackgroundPath() {
        return  super.getProperty("background_path");
    }
	
	/**
	 * While thumbnailPath is non-empty a request is pending, so the call is ignored and the
	 * listener passed in is never notified. Otherwise a new random UUID is stored and passed with
	 * a DownloadAdapter wrapping the listener. The override forwards every response to the adapter
	 * first, then clears the marker only once isRequestDone() is true, so intermediate responses
	 * keep the guard in place.
	 */
	public void downloadThumbnailPath(OnDownloadListener listener){
	    if (StringUtils.isEmpty(thumbnailPath)) {
	        thumbnailPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("thumbnail_path", thumbnailPath, new DownloadAdapter("thumbnail_path", 
                    listener){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        thumbnailPath = null;
                    }
                }
            });
        }
	}
	
	/**
	 * Same guard-and-clear pattern as downloadThumbnailPath, using backgroundPath for the
	 * "background_path" property.
	 */
	public void downloadBackgroundPath(OnDownloadListener listener){
        if (StringUtils.isEmpty(backgroundPath)) {
            backgroundPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("background_path", backgroundPath, new DownloadAdapter("background_path", 
                    listener){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        backgroundPath = null;
                    }
                }
            });
        }
    }
	
	/**
	 * Same pattern for the "vector_path" property, guarded by vectorPath.
	 */
	public void downloadVectorPath(OnDownloadListener listener){
        if (StringUtils.isEmpty(vectorPath)) {
            vectorPath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("vector_path", vectorPath, new DownloadAdapter("vector_path", 
                    listener){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        vectorPath = null;
                    }
                }
            });
        }
    }
	
	public boolean hasOriginalImage(){
        return super.getPropertyBoolValue("has_original_image");
    }
	
	public String getOriginalImage() {
        return  super.getProperty("original_image_path");
    }
	
	/**
	 * Same pattern for "original_image_path", guarded by originalImagePath; getOriginalImage()
	 * reads the property directly and ignores this guard.
	 */
	public void downloadOriginalImage(OnDownloadListener listener){
        if (StringUtils.isEmpty(originalImagePath)) {
            originalImagePath = UUID.randomUUID().toString();
            super.getPropertyValueAsync("original_image_path", originalImagePath, new DownloadAdapter("original_image_path", 
                    listener){
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        originalImagePath = null;
                    }
                }
            });
        }
    }
	
	public String getOriginalDocumentName(){
        return super.getProperty("original_resource_name");
    }
	
	public boolean hasOriginalResource(){
        return super.getPropertyBoolValue("has_original_resource");
    }
	
	/**
	 * Like getFile, builds a new BinderResource per call from the "original_resource" id, or
	 * returns null when that id is absent.
	 */
	public BinderResource getOriginalResource() {
        BinderResource resource = null;
        String id = super.getProperty("original_resource");
        if ( StringUtils.isNotEmpty(id)) {
            resource = new BinderResource();
            resource.setId(id);
            resource.setObjectId(mObjectId);
        }
        return resource;
    }

	/**
	 * Parses "page_tags" as a JSON object and copies each key with its string value into a new
	 * map. For example, {"a":"1","b":"2"} yields a→1 and b→2. An empty property gives an empty
	 * map. On JSONException the trace is printed and the map keeps whatever entries were added
	 * before the failure, which is none if the text is not a valid JSON object.
	 */
	public Map<String, String> getPageTags(){
	    Map<String, String> tagValues = new HashMap<String, String>();
	    String tags = super.getProperty("page_tags");
	    if (!StringUtils.isEmpty(tags)) {
	        JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(tags);
                if (jsonObject != null) {
                    Iterator<String> it = jsonObject.keys();
                    if (it != null) {
                        while (it.hasNext()) {
                            String next = it.next();
                            tagValues.put(next, jsonObject.getString(next));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
	    }
	    return tagValues;
	}
	
	 /**
	  * Video, audio and note pages are playable; every other type, including unrecognised codes,
	  * falls through to false.
	  */
	 public boolean isPlayable() {
        switch (getType()) {
          case Constants.BinderPageType.PAGE_TYPE_VIDEO:
          case Constants.BinderPageType.PAGE_TYPE_AUDIO:
          case Constants.BinderPageType.PAGE_TYPE_NOTE:
            return true;
        }
        return false;
      }

       
      public boolean isScreenShare() {
        return Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE == getType();
      }

      
      public boolean isWhiteBoard(){
        return getType() == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD;
      }

      
      /**
       * Only whiteboard, image, PDF and web pages accept annotations.
       */
      public boolean canBeAnnotated() {
        int pageType  = getType();
        return (pageType == Constants.BinderPageType.PAGE_TYPE_WHITEBOARD
            || pageType == Constants.BinderPageType.PAGE_TYPE_IMAGE
            || pageType == Constants.BinderPageType.PAGE_TYPE_PDF
            || pageType == Constants.BinderPageType.PAGE_TYPE_WEB);
      }

      
      /**
       * Built as an exclusion list, so any type not named here, including unrecognised codes,
       * allows a laser pointer. Web pages are excluded even though canBeAnnotated accepts them.
       */
      public boolean canHaveLaserPointer() {
        int pageType  = getType();
        return (pageType != Constants.BinderPageType.PAGE_TYPE_NOT_SUPPORTED
            && pageType != Constants.BinderPageType.PAGE_TYPE_DESKTOPSHARE
            && pageType != Constants.BinderPageType.PAGE_TYPE_AUDIO
            && pageType != Constants.BinderPageType.PAGE_TYPE_VIDEO
            && pageType != Constants.BinderPageType.PAGE_TYPE_WEB
            && pageType != Constants.BinderPageType.PAGE_TYPE_URL);
      }

      
      public boolean hasAnnotation() {
        return getElementCount() > 0;
      }
	
      public long getSequence(){
          return super.getPropertyLongValue("sequence");
      }
	/**
	 * Reads the "thumbnail" property, which is distinct from "thumbnail_path". Likewise, the
	 * background and vector sequence getters read "background" and "vector".
	 */
	public long getThumbnailSequence(){
        return super.getPropertyLongValue("thumbnail");
     }
	
	public long getBackgroundSequence(){
        return super.getPropertyLongValue("background");
     }
	
	public long getVectorSequence(){
        return super.getPropertyLongValue("vector");
     }
  
	
	 /**
	  * Appends the page type and dimensions to the base string. For example, an 800 by 600 page of
	  * type 3 adds " pageType=3 size=(800:600)".
	  */
	 @Override
	 public String toString() {
        return super.toString() + " pageType=" + getType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }
}
