package com.alritro.nest.search.net.json;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.nest.message.model.MessageContentBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端按关键字查询消息的结果：multi.msg[{messageId, module, paramUrl, msgContent}]，
 * 与消息盒子的消息同一格式
 */
public class SearchNoticeListJson {

    public static List<MessageContentBean> getList(Context context, DataBean dataBean) {
        List<MessageContentBean> list = new ArrayList<MessageContentBean>();
        if (dataBean == null) {
            return list;
        }
        for (DataBean msg : list(dataBean, "multi.msg")) {
            MessageContentBean bean = new MessageContentBean();
            bean.setId((String) msg.getEndpointValue("messageId"));
            bean.setModule((String) msg.getEndpointValue("module"));
            // paramUrl is parsed as a URL only for its query parameters topic, toApp, args and
            // redirect.
            if (msg.getEndpointValue("paramUrl") != null) {
                URL param = URL.valueOf((String) msg.getEndpointValue("paramUrl"));
                bean.setTopic(param.getParameter("topic"));
                if (param.getParameter("toApp") != null) {
                    // toApp, when present, must be a decimal integer.
                    bean.setToApp(Integer.parseInt(param.getParameter("toApp")));
                }
                bean.setArgs(param.getParameter("args"));
                bean.setRedirect(param.getParameter("redirect"));
            }
            if (msg.getEndpointValue("msgContent") != null) {
                // A bad msgContent loses only the fields after the failing step. The bean is still
                // added with its id, module and routing data.
                try {
                    JSONObject content = new JSONObject((String) msg.getEndpointValue("msgContent"));
                    // body is required: without it getJSONObject throws before even the type is
                    // set.
                    JSONObject body = content.getJSONObject("body");
                    String type = content.optString("type");
                    bean.setType(type);
                    bean.setTitle(body.optString("title"));
                    bean.setSummary(body.optString("summary"));
                    bean.setContent(body.optString("content"));
                    bean.setMsgImageUrl(body.optString("msgImageUrl"));
                    if (body.has("createTime")) {
                        // createTime is read as text and then parsed, so both a JSON number and a
                        // quoted number of milliseconds are accepted.
                        bean.setCreateTime(Long.parseLong(body.getString("createTime")));
                    }
                    if ("image".equals(type)) {
                        JSONArray urls = body.optJSONArray("msgUrl");
                        // Image messages keep all their URLs joined by commas, e.g. ["a", "b"]
                        // gives "a,b". A missing array gives "".
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; urls != null && i < urls.length(); i++) {
                            if (i > 0) {
                                sb.append(',');
                            }
                            sb.append(urls.getString(i));
                        }
                        bean.setMsgUrl(sb.toString());
                    } else if ("file".equals(type)) {
                        JSONArray files = body.optJSONArray("files");
                        // File messages keep the files array as its JSON text, or null when it is
                        // absent.
                        bean.setFiles(files == null ? null : files.toString());
                    } else {
                        // Other types keep msgUrl as it is, and null when it is missing, not "".
                        bean.setMsgUrl(body.optString("msgUrl", null));
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            list.add(bean);
        }
        return list;
    }

    /** the beans at the path, none when the path's parent is missing */
    private static List<DataBean> list(DataBean dataBean, String path) {
        List<DataBean> beans = dataBean.getListDataBean(path);
        return beans == null ? new ArrayList<DataBean>() : beans;
    }
}
