/*
 * Wraps one binder file, reading its name, counts, times and flags from EntityBase properties. Its
 * first page, parent folder and original resource ids map to cached wrapper entities that are
 * rebuilt only when the id changes and are null when it is empty. getPages collects the file's
 * pages through a RETRIEVE_LIST request whose listener fills the list it returns. getTotalProgress
 * combines the externally set convert status and upload progress.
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

public class BinderFile extends EntityBase {
    private BinderPage firstPage;
    private BinderResource originalResource;
    private float fileUploadProgress;

    private BinderFolder parent;

    /**
     * The file convert status; 10 means the file is still uploading.
     */
    private int convertStatus = 0;

    public String getName() {
        return super.getProperty("name");
    }

    /**
     * Each call creates a new list and sends a new request. Pages carry only an id and this file's
     * object id, and null entries in the response are skipped.
     */
    public List<BinderPage> getPages() {
        final List<BinderPage> pages = new ArrayList<>();
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(mId);
        req.setObjectId(mObjectId);
        req.addDataItem("property", "pages");
        mBinderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                JsonResponse.ResponseCodeType code = response.getCodeType();
                if (code == JsonResponse.ResponseCodeType.SUCCESS) {
                    List<JsonResponseData> values = response.getDatas().datasWithKey("pages");
                    // A successful response without "pages" leaves the list empty.
                    if (values == null) {
                        return;
                    }
                    for (JsonResponseData item : values) {
                        if (item != null) {
                            String id = item.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(id);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("page_count");
    }

    public BinderPage getFirstPage() {
        String id = super.getProperty("first_page");

        if (!StringUtils.isEmpty(id)) {
            // The arguments sit in the opposite order from the other wrappers, but
            // StringUtils.equals is symmetric, so the check is the same.
            if (firstPage == null || !StringUtils.equals(id, firstPage.getId())) {
                firstPage = new BinderPage();
                firstPage.setId(id);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }

        return firstPage;
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    /**
     * Returns null when "parent" is empty, which isInFolder treats as a match only for a null
     * folder.
     */
    public BinderFolder getParent() {
        String parentId = super.getProperty("parent");

        if (!StringUtils.isEmpty(parentId)) {
            if (parent == null || !StringUtils.equals(parent.getId(), parentId)) {
                parent = new BinderFolder();
                parent.setId(parentId);
                parent.setObjectId(mObjectId);
            }
        } else {
            parent = null;
        }

        return parent;
    }

    /**
     * True when both sides are the same instance, so a file without a parent is in the null
     * folder; otherwise the parent's equals method decides.
     */
    public boolean isInFolder(BinderFolder folder) {
        BinderFolder parent = getParent();
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public BinderResource getOriginalResource() {
        String id = super.getProperty("original_resource");

        if (!StringUtils.isEmpty(id)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getId(), id)) {
                originalResource = new BinderResource();
                originalResource.setId(id);
                originalResource.setObjectId(mObjectId);
            }
        } else {
            originalResource = null;
        }

        return originalResource;
    }

    public boolean isServerFile() {
        return super.getPropertyBoolValue("is_server_file");
    }

    public void setConvertStatus(int convertStatus) {
        this.convertStatus = convertStatus;
    }

    public void setFileUploadProgress(float progress) {
        this.fileUploadProgress = progress;
    }

    /**
     * Status 10 returns the stored upload progress unchanged, for example 37.0. Any other status,
     * default 0 included, returns 100.
     */
    public float getTotalProgress() {
        if (convertStatus == 10) {
            return fileUploadProgress;
        } else {
            return 100F;
        }
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }
}
