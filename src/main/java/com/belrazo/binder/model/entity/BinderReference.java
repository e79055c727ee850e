/*
 * Represents a reference item in a binder whose targets are fetched with a RETRIEVE_LIST request
 * for "reference_files", scoped to mId. The response listener turns each entry into a BinderFile
 * or BinderPage according to its "type". It adds each one to a cached EntityBase list, which the
 * getter returns.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BinderReference extends EntityBase {

    private List<EntityBase> files;
    
    public List<EntityBase> getFiles(){
		if (files == null){
			files = new ArrayList<EntityBase>();
		}
		JsonRequest req = new JsonRequest("RETRIEVE_LIST");
		String requestId = UUID.randomUUID().toString();
		req.setRequestId(requestId);
		req.setObjectId(mObjectId);
		req.setItemId(mId);
		req.addDataItem("property", "reference_files");
		mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener(){
			@Override
			public void onResponse(JsonResponse response, String requestId) {
				JsonResponse.ResponseCodeType code = response.getCodeType();
				if (code == JsonResponse.ResponseCodeType.SUCCESS){
					JsonResponseData data = response.getDatas();
					if (data != null){
						List<JsonResponseData> values = data.datasWithKey("reference_files");
						if (values != null){
							for(JsonResponseData val: values){
								String id = val.stringValueWithKey("id");
								String type = val.stringValueWithKey("type");
								// Only FILE and PAGE entries are kept; any other type, or a
								// missing one, is skipped. The list is the cached field, and
								// nothing here checks for ids already present, so every handled
								// response appends its entries.
								if ("FILE".equals(type)){
									BinderFile file = new BinderFile();
									file.setId(id);
									file.setObjectId(mObjectId);
									files.add(file);
								}else if ("PAGE".equals(type)){
									BinderPage page = new BinderPage();
									page.setId(id);
									page.setObjectId(mObjectId);
									files.add(page);
								}
							}
						}
					}
				}
			}
			
		});
		return files;
	}
	
	
	
}
