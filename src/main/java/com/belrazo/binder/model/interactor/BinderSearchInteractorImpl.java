package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinderSearchInteractorImpl implements BinderSearchInteractor {
    private static final Logger logger = LoggerFactory.getLogger(BinderSearchInteractorImpl.class);

    /**
     * The SDK is obtained from SdkFactory once, when the instance is created.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public <T extends EntityBase> void search(String keyword, T scope, OnSearchCallback callback) {
        // The default window starts at index 0 and asks for up to 100 results.
        this.search(keyword, scope, 0, 100, callback);
    }

    @Override
    public <T extends EntityBase> void search(String keyword, T scope, int from, int size, final OnSearchCallback callback) {
        String objectId = null;
        // UserBinder is tested first and contributes its binder id. Any other BinderObject
        // contributes its object id. Any other scope type leaves objectId null.
        if (scope instanceof UserBinder) {
            objectId = ((UserBinder) scope).getBinderId();
        } else if (scope instanceof BinderObject) {
            objectId = scope.getObjectId();
        }

        // With no usable id the call returns after a warning, and the callback is never invoked.
        if (StringUtils.isEmpty(objectId)) {
            logger.warn("search(), no object!");
            return;
        }

        // The id is copied into a final local so the anonymous listener can capture it.
        final String binderId = objectId;
        JsonRequest req = new JsonRequest("SEARCH_BOARD_CONTENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);

        req.addDataItem("keyword", keyword);
        // from and size go to the server as from_index and size.
        req.addDataItem("from_index", from);
        req.addDataItem("size", size);
        logger.info("search(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResponseCodeType type = jsonResponse.getCodeType();
                if (type == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The lists are created before the data check, so a success with no data still
                    // reports three empty lists.
                    List<BinderFeed> feedResults = new ArrayList<>();
                    List<BinderPage> pageResults = new ArrayList<>();
                    List<BinderTodo> todoResults = new ArrayList<>();

                    JsonResponseData data = jsonResponse.getDatas();
                    if (data != null) {
                        List<JsonResponseData> dataArray = data.datasWithKey("feeds");
                        // A missing key is skipped, leaving that list empty.
                        if(dataArray != null) {
                            for (JsonResponseData it : dataArray) {
                                // Each result gets only its id and the binder id. No other fields
                                // are read from the response.
                                String id = it.stringValueWithKey("id");
                                BinderFeed feed = new BinderFeed();
                                feed.setId(id);
                                feed.setObjectId(binderId);
                                feedResults.add(feed);
                            }
                        }

                        dataArray = data.datasWithKey("pages");
                        if(dataArray != null) {
                            for (JsonResponseData it : dataArray) {
                                String id = it.stringValueWithKey("id");
                                BinderPage page = new BinderPage();
                                page.setId(id);
                                page.setObjectId(binderId);
                                pageResults.add(page);
                            }
                        }

                        dataArray = data.datasWithKey("todos");
                        if(dataArray != null) {
                            for (JsonResponseData it : dataArray) {
                                String id = it.stringValueWithKey("id");
                                BinderTodo todo = new BinderTodo();
                                todo.setId(id);
                                todo.setObjectId(binderId);
                                todoResults.add(todo);
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onSearchRequestSuccess(feedResults, pageResults, todoResults, keyword);
                    }
                } else {
                    if (callback != null) {
                        callback.onSearchRequestFailed(jsonResponse.getErrorCode(),
                                jsonResponse.getErrorDescription());
                    }
                }
            }
        });
    }
}
