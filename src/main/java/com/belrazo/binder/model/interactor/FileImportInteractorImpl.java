/*
 * Builds JSON requests that create files of several kinds inside the binder object passed to init,
 * sends them through the binder SDK, and reports the created file through a callback. init must
 * come first: every create and upload method throws IllegalStateException while no object is set,
 * and every one but the whiteboard method also rejects an empty path or url. Local files are
 * copied into the SDK's resource temp folder, and the request carries the copy's absolute path
 * together with a random request id, the object id, an optional folder item id and, for create
 * requests, a silent flag when notifications are off for the object. Every create and upload
 * response goes through handleCreateFileResponse, which turns the returned file id into a
 * BinderFile. uploadResourceFile first calls generateUploadFileFeed to obtain an upload feed id
 * and file id, then sends the upload request.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileImportInteractorImpl implements FileImportInteractor {
    private static final Logger logger = LoggerFactory.getLogger(FileImportInteractorImpl.class);
    /**
     * Target object for every request; it stays null until init runs, and each create or upload
     * method checks it before building anything.
     */
    private BinderObject binder;

    /**
     * SDK instance taken once when the interactor is constructed; it sends the requests, supplies
     * the temp folder that files are copied into, and tells whether notifications are off for an
     * object.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void init(BinderObject binderObject) {
        // Only the reference is stored, so calling init again retargets later requests and also
        // changes the object id that pending responses are tagged with, because
        // handleCreateFileResponse reads this field when a response arrives.
        binder = binderObject;
    }

    @Override
    public void createWhiteboardFile(final BinderFolder folder, int width, int height, String name,
                                     final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        JsonRequest req = new JsonRequest("CREATE_FILE");
        // A fresh random UUID is used per request, so two identical calls still send requests with
        // different ids.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // When notifications are off for this object, the request is marked silent; otherwise the
        // silent flag is left at its default.
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "whiteboard");
        // A width of exactly zero is replaced by 768 and a height of zero by 1024; for example
        // width 0 and height 600 send 768 by 600. Negative values are not caught and pass through
        // as given.
        req.addDataItem("width", width == 0 ? 768 : width);
        req.addDataItem("height", height == 0 ? 1024 : height);
        // A null name becomes an empty string, so the name item is always present in the request.
        req.addDataItem("name", name == null ? "" : name);
        // Without a folder no item id is set, and the request names only the binder object.
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        logger.info("createWhiteboardFile(), req={}", req);
        // The listener hands the response to the shared handler, so the callback runs whenever the
        // SDK delivers the response, not before this method returns.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createUrlFile(final BinderFolder folder, String url, String name,
                              final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        // StringUtils.isEmpty is true for both null and "", so a null url also throws here before
        // any request is built.
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // The url itself is sent as a data item; no local file is copied for this kind.
        req.addDataItem("type", "url");
        req.addDataItem("url", url);
        req.addDataItem("name", name == null ? "" : name);
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        logger.info("createUrlFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createWebFile(BinderFolder folder, String path, String fileName, int width, int height,
                              String thumbnailPath, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        // The source file is copied into the SDK's resource temp folder, and the request refers to
        // the copy rather than to the caller's path.
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "web");
        // The absolute path of the copied file is sent, so the SDK reads from its own temp folder.
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", fileName == null ? "" : fileName);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }
        logger.info("createWebFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }


    @Override
    public void createImageFile(BinderFolder folder, @NonNull String path, String name, long width,
                                long height, String thumbnailPath, String originalPath,
                                final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        // The main image is always copied; the thumbnail and the original are copied only when
        // their paths are non-empty, and their path items are added only in that case.
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        File thumbnailFile = null;
        if (!StringUtils.isEmpty(thumbnailPath)) {
            thumbnailFile = CoreFileUtil.copyFileToDirectory(thumbnailPath,
                    binderSdk.getResourceTempFolder());
        }
        File originalFile = null;
        if (!StringUtils.isEmpty(originalPath)) {
            originalFile = CoreFileUtil.copyFileToDirectory(originalPath,
                    binderSdk.getResourceTempFolder());
        }
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "image");
        // Width and height are sent as given, with no zero defaults as in the whiteboard request.
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);
        if (null != thumbnailFile) {
            req.addDataItem("thumbnail_path", thumbnailFile.getAbsolutePath());
        }
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }
        // original_path is included only when an original file was copied above.
        if (null != originalFile) {
            req.addDataItem("original_path", originalFile.getAbsolutePath());
        }
        logger.info("createImageFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createPdfFile(BinderFolder folder, @NonNull String path, String name, long width,
                              long height, String backgroundPath, String thumbnailPath,
                              final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "pdf");
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }
        logger.info("createPdfFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createVideoFile(BinderFolder folder, @NonNull String path, String name, long width,
                                long height, String backgroundPath, String thumbnailPath,
                                long milliseconds, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        // Like the other media kinds, the main file is copied first and the optional thumbnail and
        // background further down, each only when its path is non-empty.
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "video");
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);

        // Copy thumbnail to temp folder.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            File thumbnailFile = CoreFileUtil.copyFileToDirectory(thumbnailPath,
                    binderSdk.getResourceTempFolder());
            // Each optional image gets its own path item only if it was supplied, so a missing
            // thumbnail simply leaves thumbnail_path out of the request.
            req.addDataItem("thumbnail_path", thumbnailFile.getAbsolutePath());
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            File backgroundFile = CoreFileUtil.copyFileToDirectory(backgroundPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("background_path", backgroundFile.getAbsolutePath());
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        // The length is passed on unchanged in milliseconds under media_length.
        req.addDataItem("media_length", milliseconds);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }

        logger.info("createVideoFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createClipFile(BinderFolder folder, @NonNull String path, String name, long width,
                               long height, String backgroundPath, String thumbnailPath,
                               long milliseconds, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // The clip request uses the type value "note" and otherwise carries the same items as the
        // video request.
        req.addDataItem("type", "note");
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);

        // Copy thumbnail to temp folder.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            File thumbnailFile = CoreFileUtil.copyFileToDirectory(thumbnailPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("thumbnail_path", thumbnailFile.getAbsolutePath());
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            File backgroundFile = CoreFileUtil.copyFileToDirectory(backgroundPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("background_path", backgroundFile.getAbsolutePath());
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        req.addDataItem("media_length", milliseconds);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }

        logger.info("createClipFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createAudioFile(BinderFolder folder, String path, String name, long width,
                                long height, String backgroundPath, String thumbnailPath,
                                long milliseconds, final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        // The path parameter lacks the NonNull annotation here, but an empty or null path is still
        // rejected the same way.
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.addDataItem("type", "audio");
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);
        // Copy thumbnail to temp folder.
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            File thumbnailFile = CoreFileUtil.copyFileToDirectory(thumbnailPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("thumbnail_path", thumbnailFile.getAbsolutePath());
        }
        if (StringUtils.isNotEmpty(backgroundPath)) {
            File backgroundFile = CoreFileUtil.copyFileToDirectory(backgroundPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("background_path", backgroundFile.getAbsolutePath());
        }
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        // Audio requests carry width, height and media_length just like video and clip requests.
        req.addDataItem("media_length", milliseconds);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }
        logger.info("createAudioFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void createLocationFile(BinderFolder folder, String path, String name, long width,
                                   long height, String thumbnailPath, Map<String, String> tagMap,
                                   final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Copy to temp folder
        final BinderFolder folderFinal = folder;
        File file = CoreFileUtil.copyFileToDirectory(path, binderSdk.getResourceTempFolder());
        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (binderSdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // Location files are sent with type geo_location and carry their width, height, an
        // optional thumbnail and optional tags.
        req.addDataItem("type", "geo_location");
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", name == null ? "" : name);
        req.addDataItem("width", width);
        req.addDataItem("height", height);
        if (StringUtils.isNotEmpty(thumbnailPath)) {
            File thumbnailFile = CoreFileUtil.copyFileToDirectory(thumbnailPath,
                    binderSdk.getResourceTempFolder());
            req.addDataItem("thumbnail_path", thumbnailFile.getAbsolutePath());
        }
        // A null tag map leaves the tags item out entirely, while an empty map sends an empty
        // list.
        if (tagMap != null) {
            List<JSONObject> tagsJSONList = new ArrayList<>();
            Set<String> strings = tagMap.keySet();
            try {
                for (String key : strings) {
                    // Each map entry becomes one object with name and string_value keys; for
                    // example a map with key "city" and value "Oslo" gives a list holding one
                    // object whose name is "city" and string_value is "Oslo". The order follows
                    // the map's key set iteration.
                    JSONObject tagJson = new JSONObject();
                    tagJson.put("name", key);
                    tagJson.put("string_value", tagMap.get(key));
                    tagsJSONList.add(tagJson);
                }
            } catch (JSONException e) {
                // If building a tag object fails, the stack trace is printed and the objects built
                // so far are still sent under tags.
                e.printStackTrace();
            }
            req.addDataItem("tags", tagsJSONList);
        }
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }
        logger.info("createLocationFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void uploadResourceFile(BinderFolder parent, String filePath, String fileName,
                                   final Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // Generate upload info
        UploadFileFeed uploadFileFeed = new UploadFileFeed();
        // The upload ids are requested first; the fields of this object are filled by the response
        // listener in generateUploadFileFeed.
        generateUploadFileFeed(uploadFileFeed);
        logger.info("uploadResourceFile(), uploadId={}, uploadFileId={}", uploadFileFeed.mFeedId,
                uploadFileFeed.mFileId);
        // The ids are read as soon as generateUploadFileFeed returns, so the upload goes ahead
        // only if the listener has already filled both ids by then. Otherwise a warning is logged
        // and the method returns without calling the callback.
        if (StringUtils.isEmpty(uploadFileFeed.mFeedId)
                || StringUtils.isEmpty(uploadFileFeed.mFileId)) {
            logger.warn("uploadResourceFile(), generate upload id failed.");
            return;
        }
        // Copy to temp folder
        final BinderFolder folderFinal = parent;
        File file = CoreFileUtil.copyFileToDirectory(filePath, binderSdk.getResourceTempFolder());
        // If the copied file is not present in the temp folder, the method logs and returns
        // without calling the callback.
        if (!file.exists()) {
            logger.warn("uploadResourceFile(), file is not exists.");
            return;
        }

        // Make upload file request
        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("path", file.getAbsolutePath());
        req.addDataItem("name", fileName == null ? "" : fileName);
        // upload_id and upload_file_id take the feed id and file id obtained from
        // GET_UPLOAD_FEED_ID.
        req.addDataItem("upload_id", uploadFileFeed.mFeedId);
        req.addDataItem("upload_file_id", uploadFileFeed.mFileId);
        if (folderFinal != null) {
            req.setItemId(folderFinal.getId());
        }

        logger.info("uploadResourceFile(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // Upload responses are interpreted the same way as create responses.
                handleCreateFileResponse(response, callback);
            }
        });
    }

    @Override
    public void generateUploadFileFeed(final UploadFileFeed uploadFeed) {
        // A null holder is logged and ignored, so no request is sent and nothing is filled.
        if (null == uploadFeed) {
            logger.warn("<feed> cannot be null!");
            return;
        }
        // Make upload file feed request:
        JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        logger.info("generateUploadFileFeed(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // The holder is filled only on a success response that carries data; on any other
                // response its fields keep their previous values, which are null for a freshly
                // created holder.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String token = data.stringValueWithKey("upload_feed_id");
                        uploadFeed.mFeedId = token;
                        uploadFeed.mFileId = data.stringValueWithKey("upload_file_id");
                    }
                }
            }
        });
    }

    /**
     * Turns a create or upload response into a callback call: success gives onCompleted with a
     * BinderFile or null, and anything else gives onError with the response's error code and
     * description.
     */
    private void handleCreateFileResponse(JsonResponse response, Callback<BinderFile> callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            BinderFile file = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                String fileId = null;
                // The file id may come back as a list of data objects, in which case the item_id
                // of the first entry is used.
                List<JsonResponseData> list = data.datasWithKey("file_id");
                if (list != null && !list.isEmpty()) {
                    JsonResponseData fileData = list.get(0);
                    if (fileData != null) {
                        fileId = fileData.stringValueWithKey("item_id");
                    }
                } else {
                    // When no file_id list is present, file_id is read as a plain string instead.
                    fileId = data.stringValueWithKey("file_id");
                }
                logger.debug("handleCreateFileResponse(), id={}", fileId);
                // A success response without a usable id still reports completion, but with a null
                // file.
                if (!StringUtils.isEmpty(fileId)) {
                    file = new BinderFile();
                    file.setId(fileId);
                    // Only the id and the current binder's object id are set on the new file; no
                    // other fields come from the response.
                    file.setObjectId(binder.getObjectId());
                }
            }
            // A null callback is allowed and simply means the result is dropped.
            if (callback != null) {
                callback.onCompleted(file);
            }
        } else {
            if (callback != null) {
                // Error responses pass the SDK's error code and description straight to the
                // callback without mapping them.
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
