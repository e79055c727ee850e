/*
 * Translates folder, file and page operations on one binder into JsonRequest messages sent through
 * the shared SDK, and turns the JsonResponse results into entity objects and callback calls. init
 * must run first, because nearly every request reads its object id from the stored binder. Folder
 * and file listings are long-lived subscriptions: each registers a listener under a fresh request
 * id, hands the first listing to the caller's callback, and routes later change pushes to handlers
 * that report to the callback given to init. File listings and file pushes share an id-keyed
 * cache, so pushes can update and report the same file objects the listing returned. Most one-shot
 * operations map SUCCESS to onCompleted and any other code to onError with the server's error code
 * and description.
 */
package com.belrazo.binder.model.interactor;

import android.support.annotation.NonNull;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds per-binder state between calls, so one instance serves one binder at a time: the
 * subscription ids, current folder and file cache all refer to whatever listing was last
 * requested.
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {

    private static final Logger logger = LoggerFactory.getLogger(BinderFileFolderInteractorImpl.class);

    /**
     * SDK handle taken from SdkFactory when the instance is built; every request, listener
     * registration and notification-setting check goes through it.
     */
    private MxBinderSdk sdk = SdkFactory.getBinderSdk();
    /**
     * Binder whose object id becomes the object id of most requests and of every folder, file and
     * page built from responses. It stays null until init, and dereferencing it before then
     * throws.
     */
    private BinderObject binder;
    /**
     * Listener for subscription change pushes, set by init and cleared by cleanup. It is distinct
     * from the per-call callback parameters, which receive listings and operation results. Both
     * update handlers check it for null, so pushes that arrive after cleanup are dropped.
     */
    private OnBinderFileFolderCallback callback;

    /**
     * Request id of the live folder subscription and key of its registered listener; null when
     * none is live, which the cancel helper uses to skip unregistering.
     */
    private String subFoldersRequestId;
    /**
     * Request id of the live file subscription and key of its listener; null when none is live.
     */
    private String filesRequestId;

    /**
     * Folder whose files were last requested, null for a listing without an item id. It decides
     * when the cache is cleared and which added files are cached, and it is sent as the item id of
     * folder deletions.
     */
    private BinderFolder currentFolder;

    /**
     * File objects by id for the current listing. It is filled by the listing result and by ADD
     * pushes. UPDATE, DELETE and PAGE_* pushes are reported only for ids found here. UPDATE
     * changes the cached objects in place, so the list already handed to the caller changes too.
     */
    private Map<String, BinderFile> fileCache = new HashMap<>();

    @Override
    public void init(BinderObject binder, OnBinderFileFolderCallback callback) {
        // Only stores the two references and sends nothing. Live subscriptions stay registered,
        // and their later pushes build objects with whichever binder is stored at that time.
        this.binder = binder;
        this.callback = callback;
    }

    @Override
    public void retrieveSubFolders(final BinderFolder parent, final Interactor.Callback<List<BinderFolder>> callback) {
        // Cancels the previous folder subscription first, so only the newest folder listener is
        // registered.
        cancelSubFoldersSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        subFoldersRequestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so it is in place when the
        // request goes out. onExecute passes the listing to this call's callback parameter.
        // onResponse goes to handleFoldersUpdate, which reports to the callback field from init
        // instead.
        sdk.registerSubscribeListener(subFoldersRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleFoldersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleFoldersUpdate(response);
            }
        });
        // The request carries the same id the listener was registered under, which ties the two
        // together.
        req.setRequestId(subFoldersRequestId);

        // A null parent sends no item id at all.
        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.setObjectId(binder.getObjectId());
        // setSubscribe(true) with sendLongRequest asks for change pushes after the first listing;
        // one-shot operations use sendRequest with a response listener instead.
        req.setSubscribe(true);

        // The property value picks what is listed; retrieveSubFiles sends the same request type
        // with files instead.
        req.addDataItem("property", "folders");

        logger.info("retrieveSubFolders(), req={}", req);

        sdk.sendLongRequest(req);
    }

    @Override
    public void retrieveSubFiles(final BinderFolder parent, final Interactor.Callback<List<BinderFile>> callback) {
        // Clears the cache whenever parent is a different object from the stored folder, even an
        // equal copy. Passing a newly built BinderFolder for the same folder still clears it,
        // while passing the same instance again, or null twice, keeps it. The second clause is
        // reached only when both references match, and then compares the folder with itself.
        if (parent != currentFolder || (parent != null && !parent.equals(currentFolder))) {
            fileCache.clear();
        }
        // Stored before the request is sent, so ADD pushes for this listing test isInFolder
        // against the new folder.
        currentFolder = parent;

        // Cancels the previous file subscription; otherwise its listener would keep writing into a
        // cache that now belongs to this folder.
        cancelFilesSubscription();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        filesRequestId = UUID.randomUUID().toString();
        // The first listing fills the cache and goes to this call's callback; later pushes go to
        // handleFilesUpdate and the init callback.
        sdk.registerSubscribeListener(filesRequestId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String reqId) {
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleFilesUpdate(response);
            }
        });
        req.setRequestId(filesRequestId);

        if (parent != null) {
            req.setItemId(parent.getId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribe(true);

        req.addDataItem("property", "files");

        logger.info("retrieveSubFolders(), req={}", req);

        sdk.sendLongRequest(req);
    }

    @Override
    public void createFolder(String name, BinderFolder parent, final Interactor.Callback<BinderFolder> callback) {
        // An empty or null name throws before anything is sent, rather than calling back with an
        // error.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FOLDER");

        // Each one-shot request gets a fresh random id that is not kept here, because the response
        // listener is handed straight to sendRequest.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", name);
        if (parent != null) {
            req.setItemId(parent.getId());
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // Any code other than SUCCESS counts as failure and forwards the server's error
                // code and description. A null callback makes the call fire-and-forget, and both
                // branches check for it.
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    // On SUCCESS the folder carries only the folder_id from the response and the
                    // binder's object id. If the response has no data, the callback still gets
                    // onCompleted, but with null.
                    BinderFolder folder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("folder_id");
                        folder = new BinderFolder();
                        folder.setId(id);
                        folder.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String newName, final Interactor.Callback<Void> callback) {
        // Both checks throw before any request. A null folder is refused because the item id comes
        // from it.
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_FOLDER");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.addDataItem("name", newName);
        req.setItemId(folder.getId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // Success is reported as onCompleted(null); nothing is read from the response
                // data.
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteFolder(BinderFolder folder, boolean recursively, final Interactor.Callback<Void> callback) {
        // A null folder throws before anything is sent.
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_FOLDER");

        req.setRequestId(UUID.randomUUID().toString());
        // The item id here is currentFolder from the last retrieveSubFiles call, not the folder
        // being deleted. It is left unset when that call passed null or no listing was requested
        // yet.
        if (currentFolder != null) {
            req.setItemId(currentFolder.getId());
        }
        req.setObjectId(binder.getObjectId());

        // The folder being deleted goes in folder_id, and recursively is sent as a boolean value.
        req.addDataItem("folder_id", folder.getId());
        req.addDataItem("recursively", recursively);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void copyFiles(List<BinderFile> files, UserBinder destBinder, BinderFolder destFolder, final Interactor.Callback<Void> callback) {
        // A null or empty list only logs a warning and returns, so the callback is never called in
        // that case.
        if (files == null || files.isEmpty()) {
            logger.warn("copyFiles(), <files> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // The folder to save the copied files.
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }

        // The board to save the copied files. The current board will be used if not specified.
        if (destBinder != null) {
            req.addDataItem("to_board_id", destBinder.getBinderId());
        } else {
            req.addDataItem("to_board_id", binder.getObjectId());
        }

        // The files to be copied.
        List<String> fileNames = new ArrayList<>();
        // Only ids are sent; other file fields are ignored. For example, files with ids f1 and f2
        // become the list [f1, f2] under files.
        for(BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);

        logger.info("copyFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void copyFiles(List<BinderFile> files, @NonNull String newBinderName, BinderFolder destFolder, final Interactor.Callback<Void> callback) {
        // The list check runs before the name check. An empty list with an empty name therefore
        // logs and returns rather than throwing, while a non-empty list with an empty name throws.
        if (files == null || files.isEmpty()) {
            logger.warn("copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // The folder to save the copied files.
        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }

        // The name of the new board to save the copied files.
        req.addDataItem("to_new_board_name", newBinderName);

        // The files to be copied.
        List<String> fileNames = new ArrayList<>();
        for(BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);

        logger.info("copyFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void renameFile(@NonNull final BinderFile file, @NonNull String newName, final Interactor.Callback<Void> callback) {
        // @NonNull is not relied on: a null file logs and returns without calling back, while an
        // empty name throws.
        if (file == null) {
            logger.warn("renameFile(), < file> cannot be empty!");
            return;
        }
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("FILE_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        // The object id comes from the file itself rather than from the binder given to init.
        req.setObjectId(file.getObjectId());
        req.addDataItem("new_name", newName);

        logger.info("renameFile(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteFiles(@NonNull List<BinderFile> files, final Interactor.Callback<Void> callback) {
        // A null or empty list logs and returns without calling back.
        if (files == null || files.isEmpty()) {
            logger.warn("deleteFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Marks the request silent when the SDK reports that notifications are off for this
        // binder; otherwise the silent flag is left untouched.
        if (sdk.isSendNotificationOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        List<String> fileNames = new ArrayList<>();
        for(BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);

        logger.info("deleteFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder, @NonNull UserBinder destBinder, final Interactor.Callback<Void> callback) {
        // Same request shape as copyFiles to an existing binder, but of type BOARD_MOVE_FILE. A
        // null or empty list logs and returns without calling back.
        if (files == null || files.isEmpty()) {
            logger.warn("moveFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }
        // Despite @NonNull, a null destBinder falls back to the binder from init. The files then
        // stay in their own binder, in destFolder when one is given.
        if (destBinder != null) {
            req.addDataItem("to_board_id", destBinder.getBinderId());
        } else {
            req.addDataItem("to_board_id", binder.getObjectId());
        }

        List<String> fileNames = new ArrayList<>();
        for(BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);

        logger.info("moveFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void moveFiles(@NonNull List<BinderFile> files, BinderFolder destFolder, @NonNull String newBinderName, final Interactor.Callback<Void> callback) {
        // As in copyFiles, the list check comes first, so an empty list never reaches the name
        // check.
        if (files == null || files.isEmpty()) {
            logger.warn("moveFiles(), <files> cannot be empty");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }

        // Names a new binder to move into, so no to_board_id is sent.
        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileNames = new ArrayList<>();
        for(BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);

        logger.info("moveFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void moveFile(BinderFile srcFile, BinderFile nextFile, final Interactor.Callback<Void> callback) {
        // A null srcFile logs and returns without calling back.
        if (srcFile == null) {
            logger.warn("moveFile(), <srcFile> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // src_file is always sent, and before_file only when nextFile is given.
        req.addDataItem("src_file", srcFile.getId());
        if (nextFile != null) {
            req.addDataItem("before_file", nextFile.getId());
        }

        logger.info("moveFile(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void mergeFiles(List<BinderFile> files, BinderFile destFile, final Interactor.Callback<Void> callback) {
        // An empty list logs and returns first; only after that does a null destFile throw.
        if (files == null || files.isEmpty()) {
            logger.warn("mergeFiles(), <files> cannot be empty!");
            return;
        }

        if (destFile == null) {
            throw new IllegalArgumentException("<destFile> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_MERGE_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : files) {
            fileIds.add(file.getId());
        }
        req.addDataItem("files", fileIds);
        // The destination goes by id in to_file_id, separate from the files list, so the caller
        // decides whether destFile also appears among the merged files.
        req.addDataItem("to_file_id", destFile.getId());

        logger.info("mergeFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void mergeFiles(List<BinderFile> files, String newFileName, final Interactor.Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            logger.warn("mergeFiles(), <files> cannot be empty!");
            return;
        }

        // Names a new file via new_file_name instead of to_file_id. An empty name throws, but only
        // after a non-empty list has passed the first check.
        if (StringUtils.isEmpty(newFileName)) {
            throw new IllegalArgumentException("<newFileName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MERGE_FILE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> fileNames = new ArrayList<>();
        for (BinderFile file : files) {
            fileNames.add(file.getId());
        }
        req.addDataItem("files", fileNames);
        req.addDataItem("new_file_name", newFileName);

        logger.info("mergeFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void requestPublicViewUrl(BinderFolder folder, final OnRequestPublicViewUrlCallback callback) {
        // A null folder logs and returns without calling back.
        if (folder == null) {
            logger.warn("requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // The single folder is sent as a one-element folders list. The response goes through
        // handlePublicViewUrlResponse, like the file and page form.
        req.addDataItem("folders", Arrays.asList(folder.getId()));

        logger.info("requestPublicViewUrl(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void requestPublicViewUrl(@NonNull BinderFile file, OnRequestPublicViewUrlCallback callback) {
        // Wraps the file in a one-element list and sends no pages. A null file gives a list
        // holding null, and reading its id in the overload then throws.
        requestPublicViewUrl(Arrays.asList(file), null, callback);
    }

    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<BinderPage> pages, final OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Files and pages are each optional. A null list omits its key, but an empty non-null list
        // is still sent as an empty list. With both null, the request carries only its id and
        // object id.
        if (files != null) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : files) {
                fileIds.add(file.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        logger.info("requestPublicViewUrl(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void emailPublicViewUrl(List<BinderFolder> folders, List<BinderFile> files, List<BinderPage> pages, List<String> emails, String message, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Unlike requestPublicViewUrl, empty lists are omitted as well as null ones, so only
        // non-empty folders, files and pages appear.
        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder f : folders) {
                folderIds.add(f.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile f : files) {
                fileIds.add(f.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage p : pages) {
                pageIds.add(p.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        // emails is sent as given, even when null or empty, whereas message is added only when it
        // is non-empty.
        req.addDataItem("emails", emails);

        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        logger.info("emailPublicViewUrl(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deletePages(List<BinderPage> pages, final Interactor.Callback<Void> callback) {
        // A null or empty list logs and returns without calling back; otherwise only page ids are
        // sent.
        if (pages == null || pages.isEmpty()) {
            logger.warn("deletePages(), <pages> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        logger.info("deletePages(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void rotateFile(@NonNull BinderFile file, long degree) {
        // A null file logs and returns. There is no callback, so results of the per-page requests
        // are only logged.
        if (file == null) {
            logger.warn("rotateFile(), < file> cannot be null!");
            return;
        }

        // Each page of the file goes through rotatePages and rotatePage, one request per page that
        // isRotatable accepts.
        rotatePages(file.getPages(), degree);
    }

    @Override
    public void rotatePage(@NonNull BinderPage page, long degree) {
        if (page == null) {
            logger.warn("rotatePage(), <page> cannot be null!");
            return;
        }

        // Pages that isRotatable refuses are skipped with a warning, and no request is sent for
        // them.
        if (!isRotatable(page)) {
            logger.warn("rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        // The object id comes from the page, not from the binder given to init.
        req.setObjectId(page.getObjectId());
        // The degree is sent unchanged; for example, 450 is not reduced to 90 here.
        req.addDataItem("rotate", degree);

        logger.info("rotatePage(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                // Failures are only logged. Callers learn nothing about the outcome either way.
                if (code != JsonResponse.ResponseCodeType.SUCCESS) {
                    logger.error("rotatePage(), errorCode={}, message={}", response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void rotatePages(@NonNull List<BinderPage> pages, long degree) {
        // A null or empty list logs and returns.
        if (pages == null || pages.isEmpty()) {
            logger.warn("rotatePages(), <pages> cannot be empty!");
            return;
        }

        // Sends one request per page in list order without waiting for earlier ones, and a refused
        // page does not stop the rest.
        for(BinderPage page : pages) {
            rotatePage(page, degree);
        }
    }

    @Override
    public void mergePages(@NonNull List<BinderPage> pages, @NonNull String newName, final Interactor.Callback<Void> callback) {
        // Implemented as a move of the pages into a new file named newName in the same binder. The
        // destination is the init binder's user binder, with no folder and with copy_annotations
        // and copy_comments false. An empty newName makes movePages log and return, so the
        // callback is not called.
        movePages(pages, null, binder.getUserBinder(), false, false, newName, callback);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder, boolean withAnnotations, boolean withComments, final Interactor.Callback<Void> callback) {
        // Delegates with a null file name, so new_file_name is left out of the request.
        copyPages(pages, binder, folder, withAnnotations, withComments, null, callback);
    }

    @Override
    public void copyPages(List<BinderPage> pages, UserBinder binder, BinderFolder folder, boolean withAnnotations, boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // The binder parameter is the destination and shadows the field, so the source object id
        // has to be read through this.binder. Null pages or a null destination log and return
        // without calling back. An empty page list is not refused and is sent as an empty pages
        // list.
        if (pages == null || binder == null) {
            logger.warn("copyPages(), <pages> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.binder.getObjectId());

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }
        req.addDataItem("to_board_id", binder.getBinderId());
        req.addDataItem("copy_annotations", withAnnotations);
        req.addDataItem("copy_comments", withComments);
        // Null and empty names both leave new_file_name out of the request.
        if (!StringUtils.isEmpty(newFileName)) {
            req.addDataItem("new_file_name", newFileName);
        }

        logger.info("copyPages(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void copyPages(List<BinderPage> pages, String newBinderName, boolean withAnnotations, boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // Copies into a new binder named newBinderName, and this form takes no destination folder.
        // Null pages or an empty name log and return without calling back, while an empty page
        // list is still sent.
        if (pages == null || StringUtils.isEmpty(newBinderName)) {
            logger.warn("copyPages(), <pages> or <newBinderName> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);

        req.addDataItem("to_new_board_name", newBinderName);
        req.addDataItem("copy_annotations", withAnnotations);
        req.addDataItem("copy_comments", withComments);
        if (!StringUtils.isEmpty(newFileName)) {
            req.addDataItem("new_file_name", newFileName);
        }

        logger.info("copyPages(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void movePages(List<BinderPage> pages, BinderFolder folder, UserBinder binder, boolean withAnnotations, boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // Unlike copyPages, newFileName is required here. Null pages, a null destination or an
        // empty file name log and return without calling back.
        if (pages == null || binder == null || StringUtils.isEmpty(newFileName)) {
            logger.warn("movePages(), <pages>, <binder> or <newFileName> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_PAEG");

        req.setRequestId(UUID.randomUUID().toString());
        // The binder parameter shadows the field, so this.binder supplies the source object id.
        req.setObjectId(this.binder.getObjectId());

        req.addDataItem("to_board_id", binder.getBinderId());
        req.addDataItem("new_file_name", newFileName);
        req.addDataItem("copy_comments", withComments);
        req.addDataItem("copy_annotations", withAnnotations);
        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        logger.info("movePages(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void movePages(List<BinderPage> pages, BinderFolder folder, String newBinderName, boolean withAnnotations, boolean withComments, String newFileName, final Interactor.Callback<Void> callback) {
        // Moves into a new binder named newBinderName. Both names are required, and an empty one
        // logs and returns without calling back.
        if (pages == null || StringUtils.isEmpty(newBinderName) || StringUtils.isEmpty(newFileName)) {
            logger.warn("movePages(), <pages>, <newBinderName> or <newFileName> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_PAEG");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        req.addDataItem("to_new_board_name", newBinderName);
        req.addDataItem("new_file_name", newFileName);
        req.addDataItem("copy_comments", withComments);
        req.addDataItem("copy_annotations", withAnnotations);
        List<String> pageIds = new ArrayList<>();
        for (BinderPage page : pages) {
            pageIds.add(page.getId());
        }
        req.addDataItem("pages", pageIds);
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        logger.info("movePages(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void movePage(BinderPage page, BinderPage before, final Interactor.Callback<Void> callback) {
        // A null page logs and returns without calling back.
        if (page == null) {
            logger.warn("movePage(), <page> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // src_page is always sent, and before_page only when before is given.
        req.addDataItem("src_page", page.getId());
        if (before != null) {
            req.addDataItem("before_page", before.getId());
        }

        logger.info("movePage(), req={}", page);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (callback != null){
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // Unregisters both subscription listeners and drops the init callback. Callbacks passed to
        // one-shot calls still in flight are held by their own listeners and are not affected. The
        // file cache and currentFolder are left as they are.
        cancelSubFoldersSubscription();
        cancelFilesSubscription();
        callback = null;
    }

    private void handleFoldersResponse(JsonResponse response, Interactor.Callback<List<BinderFolder>> callback) {
        // A null response logs a warning and reports nothing to either callback.
        if (response == null) {
            logger.warn("handleFoldersResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> folders = new ArrayList<>();
            // Builds one folder per id in the data array, each with only its id and the binder's
            // object id. For example, data [a, b] gives two folders. A missing array gives an
            // empty list, which is still reported through onCompleted.
            String[] folderIds = response.stringArrayValueWithKey("data");
            if (folderIds != null) {
                for (String id : folderIds) {
                    BinderFolder folder = new BinderFolder();
                    folder.setId(id);
                    folder.setObjectId(binder.getObjectId());
                    folders.add(folder);
                }
            }

            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else if (callback != null){
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Non-SUCCESS pushes are dropped silently, with no error callback.
     */
    private void handleFoldersUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleFoldersUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFolder> updatedArray = new ArrayList<>();
            List<BinderFolder> addedArray = new ArrayList<>();
            List<BinderFolder> deletedArray = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                // Change entries sit under folders in the data, each with an id and an operation.
                // Entries whose operation is not ADD, UPDATE or DELETE are ignored. The folders
                // built here are new objects and are not cached.
                List<JsonResponseData> values = data.datasWithKey("folders");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");
                        BinderFolder folder = new BinderFolder();
                        folder.setId(id);
                        folder.setObjectId(binder.getObjectId());

                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            addedArray.add(folder);
                        } else if ("UPDATE".equals(operation)) {
                            updatedArray.add(folder);
                        } else if ("DELETE".equals(operation)) {
                            deletedArray.add(folder);
                        }
                    }
                }
            }

            // Reports only non-empty groups, in the order created, updated, deleted. For example,
            // a push with ADD x and DELETE y calls onBinderFoldersCreated([x]) and then
            // onBinderFoldersDeleted([y]). Without an init callback, the sorted lists are
            // discarded.
            if (callback != null) {
                if (!addedArray.isEmpty()) {
                    callback.onBinderFoldersCreated(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    callback.onBinderFoldersUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    callback.onBinderFoldersDeleted(deletedArray);
                }
            }
        }
    }

    private void handleFilesResponse(JsonResponse response, Interactor.Callback<List<BinderFile>> callback) {
        if (response == null) {
            logger.warn("handleFilesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFile> files = new ArrayList<>();
            // Each id becomes a new file that is also cached, replacing any earlier entry with
            // that id, so later pushes find and change these exact objects. For example, data [f1,
            // f2] yields two files for onCompleted and cache entries f1 and f2.
            String[] fileIds = response.stringArrayValueWithKey("data");
            if (fileIds != null) {
                for (String id : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setId(id);
                    file.setObjectId(binder.getObjectId());
                    files.add(file);

                    fileCache.put(id, file);
                }
            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else if (callback != null){
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    private void handleFilesUpdate(JsonResponse response) {
        if (response == null) {
            logger.warn("handleFilesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType code = response.getCodeType();
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            // Walks the pushed entries once, sorting them into six lists. Each list stays null
            // until its first entry, and the report step checks both null and empty.
            List<BinderFile> fileUpdatedArray = null;
            List<BinderFile> fileAddedArray = null;
            List<BinderFile> fileDeletedArray = null;

            List<BinderPage> pageUpdatedArray = null;
            List<BinderPage> pageAddedArray = null;
            List<BinderPage> pageDeletedArray = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> values = data.datasWithKey("files");
                if (values != null) {
                    for (JsonResponseData item : values) {
                        String id = item.stringValueWithKey("id");

                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // An ADD for a cached id reuses that object. A new file is cached only
                            // if isInFolder accepts it for currentFolder, yet it is reported as
                            // added either way, and an uncached one gets no later UPDATE, DELETE
                            // or page reports.
                            BinderFile file = fileCache.get(id);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binder.getObjectId());
                                if (file.isInFolder(currentFolder)) {
                                    fileCache.put(id, file);
                                }
                            }

                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<>();
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE is reported only for cached files, and the cached object
                            // itself is changed, so holders of the listing see the new upload
                            // state.
                            BinderFile file = fileCache.get(id);
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<>();
                                }
                                fileUpdatedArray.add(file);

                                // Upload state comes from a nested event object. Only FILE_UPLOAD
                                // events change the file, and other event names leave it as it was
                                // while still reporting it as updated.
                                JsonResponseData eventData = item.dataWithKey("event");
                                if (eventData != null) {
                                    String event = eventData.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(event)) {
                                        // UPLOADING sets convert status 10 with the pushed
                                        // progress, DONE sets 30 with progress 100, and ERROR sets
                                        // 40 and keeps the last progress. Any other status changes
                                        // nothing.
                                        String status = eventData.stringValueWithKey("upload_status");
                                        if ("UPLOADING".equals(status)) {
                                            // The pushed double is narrowed to float; for example,
                                            // 42.5 becomes 42.5f.
                                            float progress = (float)eventData.doubleValueWithKey("progress");
                                            file.setConvertStatus(10);
                                            file.setFileUploadProgress(progress);
                                        } else if ("DONE".equals(status)) {
                                            file.setConvertStatus(30);
                                            file.setFileUploadProgress(100.0f);
                                        } else if ("ERROR".equals(status)) {
                                            file.setConvertStatus(40);
                                        }
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Deleted files are reported but are not removed from the cache.
                            BinderFile file = fileCache.get(id);
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<>();
                                }
                                fileDeletedArray.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            // Page events need the owning file id to be in the cache. The page is
                            // a new object with only page_id and the binder's object id, and it is
                            // not attached to the file.
                            BinderFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageAddedArray == null) {
                                    pageAddedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageAddedArray.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageUpdatedArray == null) {
                                    pageUpdatedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageUpdatedArray.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile file = fileCache.get(id);
                            if (file != null) {
                                if (pageDeletedArray == null) {
                                    pageDeletedArray = new ArrayList<>();
                                }

                                String pageId = item.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageDeletedArray.add(page);
                            }
                        }

                        if (item.hasKey("file_thumbnail_changed")) {

                        }

                        if (item.hasKey("page_thumbnail_changed")) {

                        }
                    }
                }
            }

            // Order changes are signalled only from the presence of their keys, before any file or
            // page lists. onBinderFileOrderUpdated is given null here.
            if (callback != null) {
                if (data != null && data.hasKey("file_order_update")) {
                    callback.onBinderFileOrderUpdated(null);
                }

                if (data != null && data.hasKey("page_order_update")) {
                    callback.onBinderPageOrderUpdated();
                }

                // File groups are reported as created, updated and deleted, followed by page
                // groups in the same order, and each group only when non-empty.
                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    callback.onBinderFilesCreated(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    callback.onBinderFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    callback.onBinderFilesDeleted(fileDeletedArray);
                }

                if (pageAddedArray != null && !pageAddedArray.isEmpty()) {
                    callback.onBinderPagesCreated(pageAddedArray);
                }
                if (pageUpdatedArray != null && !pageUpdatedArray.isEmpty()) {
                    callback.onBinderPagesUpdated(pageUpdatedArray);
                }
                if (pageDeletedArray != null && !pageDeletedArray.isEmpty()) {
                    callback.onBinderPagesDeleted(pageDeletedArray);
                }
            }
        }
    }

    private void handlePublicViewUrlResponse(JsonResponse response, OnRequestPublicViewUrlCallback callback) {
        JsonResponse.ResponseCodeType code = response.getCodeType();
        // On SUCCESS it passes the url, picture_url and download_url values, each of which stays
        // null when the response has no data. Other codes go to onRequestPublicViewUrlFailed, and
        // a null callback is skipped in both branches.
        if (code == JsonResponse.ResponseCodeType.SUCCESS) {
            String viewUrl = null;
            String pictureUrl = null;
            String downloadUrl = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                viewUrl = data.stringValueWithKey("url");
                pictureUrl = data.stringValueWithKey("picture_url");
                downloadUrl = data.stringValueWithKey("download_url");
            }

            if (callback != null) {
                callback.onRequestPublicViewUrlSuccess(viewUrl, pictureUrl, downloadUrl);
            }
        } else if (callback != null) {
            callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
        }
    }

    // Pages of types 40, 20 and 60 cannot be rotated.
    private boolean isRotatable(BinderPage page) {
        // A null page is refused, and every page type other than the three constants compared here
        // counts as rotatable.
        return page != null && page.getType() != Constants.BinderPageType.PAGE_TYPE_AUDIO && page.getType() != Constants.BinderPageType.PAGE_TYPE_WEB && page.getType() != Constants.BinderPageType.PAGE_TYPE_URL;
    }

    private void cancelFilesSubscription() {
        // Unregisters the file listener and clears its id, so a second call does nothing.
        // retrieveSubFiles calls this before registering a new listener, and cleanup calls it too.
        if (!StringUtils.isEmpty(filesRequestId)) {
            sdk.unregisterSubscribeListener(filesRequestId);
            filesRequestId = null;
        }
    }

    private void cancelSubFoldersSubscription() {
        // Unregisters the folder listener and clears its id, so repeated calls from
        // retrieveSubFolders or cleanup are harmless.
        if (!StringUtils.isEmpty(subFoldersRequestId)) {
            sdk.unregisterSubscribeListener(subFoldersRequestId);
            subFoldersRequestId = null;
        }
    }
}
