/*
 * Represents one folder inside a binder, reading its properties through EntityBase and fetching
 * its child folders and files from the SDK. The child lists are cached in fields and filled by
 * RETRIEVE_LIST requests. Each response listener creates a BinderFolder or BinderFile for every
 * returned id, sharing this folder's object id. The find helpers look up an existing child by id,
 * so a repeated fetch reuses the same instance instead of adding a second one.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderFolder extends EntityBase {
	/**
	 *<pre>
	 *Sub Folders of this Folder
	 *</pre>
	 */
	private List<BinderFolder> subFolders;
	/**
	 *<pre>
	 *Sub Files of this Folder
	 *</pre>
	 */
	private List<BinderFile> subFiles;
	
	public String getName(){
		return super.getProperty("name");
	}
	
	public long getUpdatedTime(){
		return super.getPropertyLongValue("updated_time");
	}
	
	public long getCreatedTime(){
		return super.getPropertyLongValue("created_time");
	}
	
	/**
	 * Sends a RETRIEVE_LIST for the "folders" property, scoped to this folder's id. The listener
	 * appends to the same cached list this method returns, so entries appear in it as responses
	 * are handled. Entries are only ever added here, so an id the server no longer returns stays
	 * in the list.
	 */
	public List<BinderFolder> getSubFolders(){
		// Created once and kept, so callers holding the returned list see later additions, and
		// findSubFolder can match ids from earlier calls.
		if (subFolders == null){
			subFolders = new ArrayList<BinderFolder>();
		}
		String requestId = UUID.randomUUID().toString();
		JsonRequest req = new JsonRequest("RETRIEVE_LIST");
		req.setRequestId(requestId);
		req.setObjectId(mObjectId);
		req.setItemId(getId());
		req.addDataItem("property", "folders");
		mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
			@Override
			public void onResponse(JsonResponse response, String requestId){
				JsonResponse.ResponseCodeType code = response.getCodeType();
				if (code == JsonResponse.ResponseCodeType.SUCCESS){
					List<JsonResponseData> folders = response.getDatas().datasWithKey("folders");
					for (JsonResponseData data: folders){
					    String id = data.stringValueWithKey("id");
					    // Reusing a matching child keeps one instance per id. For example, after a
					    // first response listing a, a second response listing a and b adds only b.
					    BinderFolder subFolder = findSubFolder(id);
					    if (subFolder == null){
					        subFolder = new BinderFolder();
	                        subFolder.setObjectId(mObjectId);
	                        subFolder.setId(id);
	                        subFolders.add(subFolder);
					    }
						
					}
				}	
			}
		});  
		return subFolders;
	}
	
	/**
	 * Mirrors getSubFolders for the "files" property, with findSubFile matching ids against the
	 * cached subFiles list.
	 */
	public List<BinderFile> getSubFiles(){
	    if (subFiles == null){
	        subFiles = new ArrayList<BinderFile>();
        }
	    String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setObjectId(mObjectId);
        req.setItemId(getId());
        req.addDataItem("property", "files");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
            @Override
            public void onResponse(JsonResponse response, String requestId){
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS){
                    List<JsonResponseData> files = response.getDatas().datasWithKey("files");
                    for (JsonResponseData data: files){
                        String id = data.stringValueWithKey("id");
                        BinderFile subFile = findSubFile(id);
                        if (subFile == null){
                            subFile = new BinderFile();
                            subFile.setObjectId(mObjectId);
                            subFile.setId(id);
                            subFiles.add(subFile);
                        }
                        
                    }
                }   
            }
        });
		return subFiles;
	}
	
	/**
	 * Builds a fresh, uncached BinderFolder from the "parent" id on every call. It returns null
	 * when the property is empty or missing, so a folder without a parent id yields null.
	 */
	public BinderFolder getParent(){
		String id = super.getProperty("parent");
		BinderFolder folder = null;
		if (!StringUtils.isEmpty(id)) {
			folder = new BinderFolder();
			folder.setId(id);
			folder.setObjectId(mObjectId);
		}
		return folder;
	}
	
	private BinderFolder findSubFolder(String itemId){
	    if (subFolders != null && !subFolders.isEmpty()){
            for (BinderFolder folder: subFolders){
                // Null entries are skipped. StringUtils.equals treats two nulls as equal, so a
                // null itemId matches a child whose id is null.
                if (folder != null && StringUtils.equals(folder.getId(), itemId)){
                    return folder;
                }
            }
        }
	    return null;
	}
	
	public boolean isDeleted(){
		return super.getPropertyBoolValue("is_deleted");
	}
	
	private BinderFile findSubFile(String itemId){
	    if (subFiles != null && !subFiles.isEmpty()){
	        for (BinderFile file: subFiles){
	            if (file != null && StringUtils.equals(file.getId(), itemId)){
	                return file;
	            }
	        }
	    }
	    return null;
	}
	
	public long getSequence(){
		return super.getPropertyLongValue("sequence");
	}
	
}
