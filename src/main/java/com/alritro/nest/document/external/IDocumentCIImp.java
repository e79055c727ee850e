/*
 * Implements the document service contract. Each cloud-document call is forwarded unchanged to a
 * static method of DocumentRequest, together with the caller's Handler. The class also opens the
 * document screens. Both screen-opening methods cast the Context to Activity, so they need an
 * Activity context, and they start screens through AppManager with the given title.
 */
package com.alritro.nest.document.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.AppManager;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.activity.DocumentMainActivity;
import com.alritro.nest.document.activity.DownloadSingleDocumentActivity;
import com.alritro.nest.document.activity.PersonalDocumentActivity;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.net.DocumentRequest;
import com.alritro.nest.qrcode.IERCodeManager;
import com.alritro.park.R;

import java.util.List;

/**
 * 文档服务接口实现
 *
 */
public class IDocumentCIImp implements IDocumentCI {

    /**
     * None of the overrides from here through getFilerRelationById adds logic of its own; each
     * only passes its arguments on.
     */
    @Override
    public void findFilerRelation(Context context, Handler handler, int start, int offset, String filerId) {
        DocumentRequest.findFilerRelation(context, handler, start, offset, filerId);
    }

    @Override
    public void createNewFolder(Context context, Handler handler, String filerName, String parentFilerId) {

        DocumentRequest.createNewFolder(context, handler, filerName, parentFilerId);
    }

    @Override
    public void saveFilerRelation(Context context, Handler handler, FileBean filerRelation, String syncToken) {

        DocumentRequest.saveFilerRelation(context, handler, filerRelation, syncToken);
    }

    @Override
    public void renameFiler(Context context, Handler handler, String filerId, String filerName) {

        DocumentRequest.renameFiler(context, handler, filerId, filerName);
    }

    @Override
    public void renameFilerRelation(Context context, Handler handler, String filerRelationId,
            String filerRelationName) {
        DocumentRequest.renameFilerRelation(context, handler, filerRelationId, filerRelationName);

    }

    @Override
    public void moveFilerRelation(Context context, Handler handler, List<FileBean> filerReList,
            String destinationFilerId) {
        // The whole list is moved in one call to the folder destinationFilerId.
        DocumentRequest.moveFilerRelation(context, handler, filerReList, destinationFilerId);
    }

    @Override
    public void delFilerRelation(Context context, Handler handler, List<FileBean> filerReList) {
        DocumentRequest.delFilerRelation(context, handler, filerReList);

    }

    @Override
    public void getFileRelationBySort(Context context, Handler handler, int offset, int limit, String filerType,
            String sort) {
        DocumentRequest.getFileRelationBySort(context, handler, offset, limit, filerType, sort);

    }

    @Override
    public void saveMyFiler(Context context, Handler handler, List<FileBean> fileBeanList, String destinationFilerId) {
        // Saves the given beans into the personal cloud folder named by destinationFilerId.
        DocumentRequest.saveMyFiler(context, handler, fileBeanList, destinationFilerId);

    }

    @Override
    public void createShareFiler(Context context, Handler handler, List<FileBean> fileBeanList,
            List<User> contacts) {
        // A single call covers every bean and every contact in the two lists.
        DocumentRequest.createShareFiler(context, handler, fileBeanList, contacts);
    }

    @Override
    public void getShareFilerRelation(Context context, Handler handler, int offset, int limit) {
        DocumentRequest.getShareFilerRelation(context, handler, offset, limit);

    }

    @Override
    public void getFilerAndRelationByFilerId(Context context, Handler handler, String filerId, int offset,
            int limit) {
        DocumentRequest.getFilerAndRelationByFilerId(context, handler, filerId, offset, limit);

    }

    @Override
    public void getPubFilerRelation(Context context, Handler handler, String filerType, int offset, int limit) {

        DocumentRequest.getPubFilerRelation(context, handler, filerType, offset, limit);

    }

    @Override
    public void getFilerRelationById(Context context, Handler handler, String id) {

        DocumentRequest.getFilerRelationById(context, handler, id);
    }

    @Override
    public void startDocumentDownloadSingleActivity(Context context, String tag, String filerId, String title) {
    	// The link's tag is compared with the current organisation's company id. A null tag skips
    	// this check.
    	String tenantIdCurrent = NSIMService.getInstance(context).getCompanyId();
        // For example, tag "x" with current id "y" opens the error screen and no document screen.
        if (tag != null && !tag.equals(tenantIdCurrent)) {
            // 如果非当前组织，弹出提示
            IERCodeManager.getIntance().getIERCodeCI().startErrorActivity(context);
        } else {
            // 如果文档不存在，提示并打开文档主页
            if (!TextUtils.isEmpty(filerId)) {
                Intent intent = new Intent(context, DownloadSingleDocumentActivity.class);
                // The single-document screen gets the document id from the "id" extra.
                intent.putExtra("id", filerId);
                AppManager.getAppManager().startActivity((Activity) context, intent , title);
            } else {
                // Reached when filerId is null or empty: a not-found toast is shown and the
                // document home screen opens instead.
                NSMeapToast.showToast(context, R.string.toast_document_not_exist);// 文件不存在的提示信息
                Intent intent = new Intent(context, DocumentMainActivity.class);
                AppManager.getAppManager().startActivity((Activity) context, intent, title);
            }
        }
    }
    @Override
    public void openDocumentActivity(Context context, int fragmetResultCode, String title) {
        Intent intent = new Intent(context, PersonalDocumentActivity.class);
        // fragmetResultCode is handed to AppManager as the request code for the personal document
        // screen.
        AppManager.getAppManager().startActivityForResult((Activity) context, intent, fragmetResultCode, title);
    }
}
