/*
 * Turns a search response held in a DataBean into a list of FileBean items, one for each record
 * under "fileRelationList.FilerRelation", in the order the records appear. Each record's fields
 * are read one by one, and any field that is missing keeps an empty-string default. The size text
 * is parsed to a long, with 0 as the fallback. The icon is derived from the name and a display
 * time from the creation Date, both through DocumentUtils, and every item is flagged as a file
 * rather than a folder.
 */
package com.alritro.nest.search.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description：处理查询返回的json集合<br>
 */
public class SearchDocumentListJson {

    /**
     * Builds a new list on each call; a response with no records under the list path gives an
     * empty list.
     */
    public static List<FileBean> getList(Context context,
        DataBean dataBean) {
        List<FileBean> list = new ArrayList<FileBean>();

        List<DataBean> dataBeanList = dataBean.getListDataBean("fileRelationList.FilerRelation");
        NSMeapLogger.i("dataBeanList2.size() :: " + dataBeanList.size());
        // Each pass creates a fresh FileBean, so no field can carry over from one record to the
        // next.
        for (int i = 0; i < dataBeanList.size(); i++) {
            DataBean tempDataBean = dataBeanList.get(i);

            FileBean fileBean = new FileBean();

            String id = "";
            String name = "";
            String size = "";
            String fileType = "";
            String parentId = "";
            String description = "";
            String fileToken = "";
            String pdfToken = "";
            String createTime = "";

            // Each endpoint is read twice, once for the null check and once for the value. A null
            // keeps the empty default, while a value that is not a String fails the cast with
            // ClassCastException.
            if (tempDataBean.getEndpointValue("id") != null) {
                id = (String) tempDataBean.getEndpointValue("id");
            }
            if (tempDataBean.getEndpointValue("name") != null) {
                name = (String) tempDataBean.getEndpointValue("name");
                // The icon is set only when a name is present, so a nameless record keeps whatever
                // icon a new FileBean starts with.
                fileBean.setIcon(DocumentUtils.getFileIconShare(context, name));
            }
            if (tempDataBean.getEndpointValue("size") != null) {
                size = (String) tempDataBean.getEndpointValue("size");
            }
            if (tempDataBean.getEndpointValue("fileType") != null) {
                fileType = (String) tempDataBean.getEndpointValue("fileType");
            }
            if (tempDataBean.getEndpointValue("parentId") != null) {
                parentId = (String) tempDataBean.getEndpointValue("parentId");
            }
            if (tempDataBean.getEndpointValue("description") != null) {
                description = (String) tempDataBean.getEndpointValue("description");
            }
            if (tempDataBean.getEndpointValue("fileToken") != null) {
                fileToken = (String) tempDataBean.getEndpointValue("fileToken");
            }
            if (tempDataBean.getEndpointValue("pdfToken") != null) {
                pdfToken = (String) tempDataBean.getEndpointValue("pdfToken");
            }
            // createTime must arrive as a Date object, not text. The Date is stored first and the
            // display string is then computed from the stored value, so both stay consistent.
            if (tempDataBean.getEndpointValue("createTime") != null) {
                Date time = (Date) tempDataBean.getEndpointValue("createTime");
                fileBean.setTime2(time);
                createTime = DocumentUtils.getDuringTime2(context, fileBean.getTime2());
            }


            fileBean.setId(id);
            fileBean.setName(name);

            // An empty or non-numeric size, such as "" or "12KB", makes parseLong throw and sets
            // the size to 0; "2048" becomes 2048L.
            try {
                fileBean.setSize(Long.parseLong(size));
            } catch (Exception e) {
                fileBean.setSize(0);
            }

            fileBean.setFileType(fileType);
            fileBean.setParentId(parentId);
            fileBean.setDescription(description);
            fileBean.setFileToken(fileToken);
            fileBean.setTime(createTime);
            fileBean.setPdfToken(pdfToken);
            // Search results are never treated as folders, whatever fileType says.
            fileBean.setIsFolder(false);
            list.add(fileBean);
        }

        return list;
    }

}
