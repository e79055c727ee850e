/*
 * Turns server payloads (DataBean trees) into message models. takeLastestMessage builds one
 * conversation-list MessageItem per "multi.msg" element, keeping pin time and alert flag from the
 * stored item and deriving an unread count from stored content. It then passes each "multi.cmd"
 * element with a messageId to MessageCommandUtils, sending "received" feedback when the reply flag
 * is "1". takeOneMessage parses a single "msg" element into a MessageContentBean without storing
 * anything. takeMessage parses every "multi.msg" element the same way, sends "read" feedback when
 * asked, and saves each bean through the MessageContentDao that takeLastestMessage queries by
 * message id.
 */
package com.alritro.nest.message.net.json;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alritro.UcManager;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.message.MessageCommandUtils;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.message.model.MessageItem;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageJson {
    public static List<MessageItem> takeLastestMessage(Context content, DataBean dataBean) {
        List<MessageItem> messageItemList = new ArrayList<MessageItem>();

        List<DataBean> msgList = dataBean.getListDataBean("multi.msg");
        NSMeapLogger.i("msgList.size() :: " + msgList.size());
        for (int i = 0; i < msgList.size(); i++) {
            // Both start as empty strings on each iteration, so missing module or topic values
            // show up as "" in the id and the DAO lookup, not as null.
            String moduleMsg = "";
            String tId = "";
            DataBean msgItemBean = msgList.get(i);
            MessageItem messageItem = new MessageItem();
            // Set before any parsing so items whose content is missing or unparseable still get
            // type 1; it is set again at the end of the successful path.
            messageItem.setType(1);
            if (msgItemBean.getEndpointValue("module") != null) {
                moduleMsg = (String) msgItemBean.getEndpointValue("module");
            }
            messageItem.setModule(moduleMsg);
            if (msgItemBean.getEndpointValue("paramUrl") != null) {
                URL param = URL.valueOf((String) msgItemBean.getEndpointValue("paramUrl"));
                // Topic comes from the query of paramUrl. Without paramUrl, setTopic is never
                // called and tId stays "".
                if (param.getParameter("topic") != null) {
                    tId = param.getParameter("topic");
                }
                messageItem.setTopic(tId);
                if ("todoMsg".equals(moduleMsg)) {
                    NSMeapLogger.i("message :: 代办");
                    if (param.getParameter("userHead") != null) {
                        String userHead = param.getParameter("userHead");
                        messageItem.setUserHead(userHead);
                        NSMeapLogger.i("message :: 代办 :: " + userHead);
                    }
                    if (param.getParameter("userName") != null) {
                        String userName = param.getParameter("userName");
                        messageItem.setUserName(userName);
                        NSMeapLogger.i("message :: 代办 :: " + userName);
                    }
                }
            }
            messageItem.setId(tId + moduleMsg);
            if (msgItemBean.getEndpointValue("msgContent") != null) {
                String msgContent = (String) msgItemBean.getEndpointValue("msgContent");
                try {
                    JSONObject msgContentJson = new JSONObject(msgContent);

                    // getJSONObject and getString throw JSONException when body or type is
                    // missing. That exception is caught below, which skips all remaining content
                    // fields, but the item is still added.
                    JSONObject bodyOnject = msgContentJson.getJSONObject("body");
                    String type = msgContentJson.getString("type");

                    // The chain sets title only for sysMsg and unknown modules. sysMsg takes the
                    // required title for "cmd" and otherwise the summary if present, and an
                    // unknown module requires a title. For the four known modules the block after
                    // the chain then lets a present title win. For example, a sysMsg text body
                    // with summary "S" and title "T" ends up with "T", and with only a summary it
                    // ends up with "S". An infoMsg body without a title leaves the content as "".
                    String title = "";
                    if ("infoMsg".equals(moduleMsg)) {
                        NSMeapLogger.i("message :: 资讯");
                    } else if ("noticeMsg".equals(moduleMsg)) {
                        NSMeapLogger.i("message :: 通知");
                    } else if ("todoMsg".equals(moduleMsg)) {
                        NSMeapLogger.i("message :: 代办");
                    } else if ("sysMsg".equals(moduleMsg)) {
                        NSMeapLogger.i("message :: 系统");
                        if ("cmd".equals(type)) {
                            title = bodyOnject.getString("title");
                        } else {
                            if (bodyOnject.has("summary")) {
                                title = bodyOnject.getString("summary");
                            }
                        }
                    } else {
                        title = bodyOnject.getString("title");
                    }
                    if ("infoMsg".equals(moduleMsg) || "noticeMsg".equals(moduleMsg)
                            || "todoMsg".equals(moduleMsg) || "sysMsg".equals(moduleMsg)) {
                        if (bodyOnject.has("title") && bodyOnject.getString("title") != null) {
                            title = bodyOnject.getString("title");
                        }
                    }

                    // Content is set before createTime is parsed, so a bad createTime leaves the
                    // content in place but time, pin time, alert flag and unread count unset.
                    messageItem.setContent(title);
                    // createTime is read as a string and parsed as a long. A non-numeric value
                    // throws NumberFormatException, which is caught below like a JSON parse
                    // failure, so only this item's content parsing is skipped.
                    long time = Long.parseLong(bodyOnject.getString("createTime"));

                    messageItem.setTime(time);

                    // The stored item is found by module and topic, and its pin time and alert
                    // flag are copied over. Without a stored item the defaults are pin time 0 and
                    // alert true.
                    MessageItem storedItem = MessageItemDao.getInstance(content).getMessageItemById(moduleMsg,
                            tId);
                    if (storedItem != null) {
                        messageItem.setSetTopTime(storedItem.getSetTopTime());
                        messageItem.setIsAlert(storedItem.isAlert());
                    } else {
                        messageItem.setSetTopTime(0L);
                        messageItem.setIsAlert(true);
                    }
                    // The unread count is 0 when a content record with this message id is already
                    // stored and 1 otherwise. An empty or missing messageId leaves unreadNum at
                    // whatever MessageItem defaults to.
                    String msgId = (String) msgItemBean.getEndpointValue("messageId");
                    if (!TextUtils.isEmpty(msgId)) {
                        MessageContentBean bean = MessageContentDao.getInstance(content).findMessageById(msgId);
                        if (bean != null) {
                            messageItem.setUnreadNum(0);
                        } else {
                            messageItem.setUnreadNum(1);
                        }
                    }
                    messageItem.setType(1);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            messageItemList.add(messageItem);
        }

        // A single Intent is shared by every command in this loop. Extras put for one command stay
        // on it for later commands unless a later paramUrl overwrites the same key.
        List<DataBean> cmdList = dataBean.getListDataBean("multi.cmd");
        NSMeapLogger.i("cmdList.size() :: " + cmdList.size());
        Intent intent = new Intent();
        for (int i = 0; i < cmdList.size(); i++) {
            DataBean item = cmdList.get(i);
            if (item.getEndpointValue("messageId") != null) {
                String messageId = (String) item.getEndpointValue("messageId");
                // code is unboxed from Integer whenever messageId is present. A missing code
                // therefore throws NullPointerException, which this method does not catch.
                int code = (Integer) item.getEndpointValue("code");
                String messageReplyFlag = null;
                MessageContentBean messageContent = new MessageContentBean();
                messageContent.setId(messageId);
                if (item.getEndpointValue("paramUrl") != null) {
                    URL paramUrl = URL.valueOf((String) item.getEndpointValue("paramUrl"));
                    if (paramUrl.getParameter("topic") != null) {
                        messageContent.setTopic(paramUrl.getParameter("topic"));
                    }
                    // getParameter may return null here. Only the exact string "1" triggers
                    // feedback.
                    messageReplyFlag = paramUrl.getParameter("reply");
                    if (paramUrl.getParameter("createTime") != null) {
                        // Long.valueOf is not inside a try, so a non-numeric createTime ends the
                        // whole method with NumberFormatException and skips the remaining
                        // commands.
                        messageContent.setCreateTime(Long.valueOf(paramUrl.getParameter("createTime")));
                        intent.putExtra("time", messageContent.getCreateTime());
                    }
                    if (paramUrl.getParameter("deviceModel") != null) {
                        intent.putExtra("device", paramUrl.getParameter("deviceModel"));
                    }
                    if (paramUrl.getParameter("userId") != null) {
                        intent.putExtra("userId", paramUrl.getParameter("userId"));
                    }
                    if (paramUrl.getParameter("tenantId") != null) {
                        intent.putExtra("tenantId", paramUrl.getParameter("tenantId"));
                    }
                    if (paramUrl.getParameter("appKey") != null) {
                        intent.putExtra("appKey", paramUrl.getParameter("appKey"));
                    }
                }
                if (item.getEndpointValue("module") != null) {
                    messageContent.setModule((String) item.getEndpointValue("module"));
                }
                // "received" feedback is sent with the message id and the SSO ticket before the
                // command itself runs.
                if ("1".equals(messageReplyFlag)) {
                    UcManager
                            .getInstance(content)
                            .messageFeedback(messageContent.getId(), "received", "", "",
                                    NSIMService.getInstance(content).getSSoTicket());
                }
                // The command handler gets the message id, the numeric code and the intent
                // carrying whichever extras have been put so far.
                MessageCommandUtils.getInstance().doCommand(content, messageId, code, intent);
            }
        }
        return messageItemList;
    }

    /**
     * Reads the single "msg" child. Each field that is absent stays at the bean's default, and
     * nothing is persisted or acknowledged.
     */
    public static MessageContentBean takeOneMessage(Context content, DataBean dataBean) {
        MessageContentBean messageContent = new MessageContentBean();
        DataBean messageBean = dataBean.getDataBean("msg");
        if (messageBean.getEndpointValue("messageId") != null) {
            String messageId = (String) messageBean.getEndpointValue("messageId");
            messageContent.setId(messageId);
        }
        if (messageBean.getEndpointValue("paramUrl") != null) {
            URL paramUrl = URL.valueOf((String) messageBean.getEndpointValue("paramUrl"));
            if (paramUrl.getParameter("topic") != null) {
                String topic = paramUrl.getParameter("topic");
                messageContent.setTopic(topic);
            }
            if (paramUrl.getParameter("toApp") != null) {
                // parseInt runs outside any try, so a non-numeric toApp propagates to the caller.
                int toApp = Integer.parseInt(paramUrl.getParameter("toApp"));
                messageContent.setToApp(toApp);
            }
            if (paramUrl.getParameter("args") != null) {
                String args = paramUrl.getParameter("args");
                messageContent.setArgs(args);
            }
            if (paramUrl.getParameter("redirect") != null) {
                String redirect = paramUrl.getParameter("redirect");
                messageContent.setRedirect(redirect);
            }
        }
        if (messageBean.getEndpointValue("module") != null) {
            String moduleMsg = (String) messageBean.getEndpointValue("module");
            messageContent.setModule(moduleMsg);
        }
        if (messageBean.getEndpointValue("msgContent") != null) {
            String msgContent = (String) messageBean.getEndpointValue("msgContent");
            try {
                JSONObject msgContentJson = new JSONObject(msgContent);
                JSONObject bodyOnject = msgContentJson.getJSONObject("body");
                // Each optional body field has its own try, so a missing summary, createTime,
                // content or msgImageUrl skips only that field.
                try {
                    String summary = bodyOnject.getString("summary");
                    messageContent.setSummary(summary);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    long time = Long.parseLong(bodyOnject.getString("createTime"));
                    messageContent.setCreateTime(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Title is not wrapped here, unlike in takeMessage. A body without a title jumps
                // to the outer catch and skips content, image URL, type and the type-specific
                // fields.
                String title = bodyOnject.getString("title");
                messageContent.setTitle(title);
                try {
                    String contentText = bodyOnject.getString("content");
                    messageContent.setContent(contentText);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    String msgImageUrl = bodyOnject.getString("msgImageUrl");
                    messageContent.setMsgImageUrl(msgImageUrl);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Type is read from the top-level JSON, not from body.
                String type = msgContentJson.getString("type");
                messageContent.setType(type);
                // For images the msgUrl array is joined with commas and the trailing comma is cut
                // off, e.g. ["a","b"] gives "a,b" and an empty array gives "". A missing msgUrl
                // key throws JSONException from getJSONArray and lands in the outer catch.
                if ("image".equals(type)) {
                    JSONArray msgUrlArray = bodyOnject.getJSONArray("msgUrl");
                    String msgUrl = "";
                    if (msgUrlArray != null) {
                        for (int j = 0; j < msgUrlArray.length(); j++) {
                            msgUrl += msgUrlArray.getString(j) + ",";
                        }
                        if (msgUrl.length() > 0) {
                            msgUrl = msgUrl.substring(0, msgUrl.length() - 1);
                        }
                    }
                    messageContent.setMsgUrl(msgUrl);
                } else if ("file".equals(type)) {
                    // Files are kept as the JSON array's text.
                    if (bodyOnject.getJSONArray("files") != null) {
                        String files = bodyOnject.getJSONArray("files").toString();
                        messageContent.setFiles(files);
                    }
                } else if ("voice".equals(type) || "video".equals(type) || "text".equals(type)
                        || "link".equals(type)) {
                    // For these types msgUrl is a single string. A missing key is caught locally,
                    // so the other fields already set are kept.
                    try {
                        if (bodyOnject.getString("msgUrl") != null) {
                            String msgUrl = bodyOnject.getString("msgUrl");
                            messageContent.setMsgUrl(msgUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return messageContent;
    }

    /**
     * Returns one MessageContentBean per "multi.msg" element and saves each through saveOrUpdate,
     * whether or not its content parsed. A bean is saved before the next element is read. An
     * uncaught exception mid-loop therefore leaves the earlier elements saved and acknowledged.
     */
    public static List<MessageContentBean> takeMessage(Context content, DataBean dataBean) {
        List<MessageContentBean> messageItemList = new ArrayList<MessageContentBean>();

        List<DataBean> msgList = dataBean.getListDataBean("multi.msg");
        NSMeapLogger.i("msgList.size() :: " + msgList.size());
        for (int i = 0; i < msgList.size(); i++) {
            String moduleMsg = "";
            String tId = "";
            // This is "" initially and becomes null when paramUrl lacks "reply". Neither value
            // triggers feedback.
            String messageReplyFlag = "";
            // toApp defaults to 0 and is set whenever paramUrl exists. In takeOneMessage it is set
            // only when the parameter is present.
            int toApp = 0;
            DataBean msgItemBean = msgList.get(i);
            MessageContentBean messageContent = new MessageContentBean();
            if (msgItemBean.getEndpointValue("messageId") != null) {
                String messageId = (String) msgItemBean.getEndpointValue("messageId");
                messageContent.setId(messageId);
            }
            if (msgItemBean.getEndpointValue("module") != null) {
                moduleMsg = (String) msgItemBean.getEndpointValue("module");
            }
            messageContent.setModule(moduleMsg);
            if (msgItemBean.getEndpointValue("paramUrl") != null) {
                URL param = URL.valueOf((String) msgItemBean.getEndpointValue("paramUrl"));
                if (param.getParameter("topic") != null) {
                    tId = param.getParameter("topic");
                    messageContent.setTopic(tId);
                }
                messageReplyFlag = param.getParameter("reply");
                if (param.getParameter("toApp") != null) {
                    // A non-numeric toApp throws NumberFormatException out of the method, ending
                    // the loop early.
                    toApp = Integer.parseInt(param.getParameter("toApp"));
                }
                messageContent.setToApp(toApp);
                if (param.getParameter("args") != null) {
                    String args = param.getParameter("args");
                    messageContent.setArgs(args);
                }
                if (param.getParameter("redirect") != null) {
                    String redirect = param.getParameter("redirect");
                    messageContent.setRedirect(redirect);
                }
                if ("todoMsg".equals(moduleMsg)) {
                    if (param.getParameter("userHead") != null) {
                        String userHead = param.getParameter("userHead");
                        messageContent.setUserHead(userHead);
                    }
                    if (param.getParameter("userName") != null) {
                        String userName = param.getParameter("userName");
                        messageContent.setUserName(userName);
                    }
                }
            }
            if (msgItemBean.getEndpointValue("msgContent") != null) {
                String msgContent = (String) msgItemBean.getEndpointValue("msgContent");
                try {
                    JSONObject msgContentJson = new JSONObject(msgContent);

                    JSONObject bodyOnject = msgContentJson.getJSONObject("body");
                    try {
                        String summary = bodyOnject.getString("summary");
                        messageContent.setSummary(summary);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        long time = Long.parseLong(bodyOnject.getString("createTime"));
                        messageContent.setCreateTime(time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Title has its own try here, so a body without a title still gets its type
                    // and type-specific fields.
                    try {
                        String title = bodyOnject.getString("title");
                        messageContent.setTitle(title);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String contentText = bodyOnject.getString("content");
                        messageContent.setContent(contentText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String msgImageUrl = bodyOnject.getString("msgImageUrl");
                        messageContent.setMsgImageUrl(msgImageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing top-level type throws JSONException to the outer catch. The bean
                    // then has no type or URL fields but is still added and saved.
                    String type = msgContentJson.getString("type");
                    messageContent.setType(type);
                    if ("image".equals(type)) {
                        JSONArray msgUrlArray = bodyOnject.getJSONArray("msgUrl");
                        String msgUrl = "";
                        if (msgUrlArray != null) {
                            for (int j = 0; j < msgUrlArray.length(); j++) {
                                msgUrl += msgUrlArray.getString(j) + ",";
                            }
                            if (msgUrl.length() > 0) {
                                msgUrl = msgUrl.substring(0, msgUrl.length() - 1);
                            }
                        }
                        messageContent.setMsgUrl(msgUrl);
                    } else if ("file".equals(type)) {
                        if (bodyOnject.getJSONArray("files") != null) {
                            String files = bodyOnject.getJSONArray("files").toString();
                            messageContent.setFiles(files);
                        }
                    } else if ("voice".equals(type) || "video".equals(type) || "text".equals(type)
                            || "link".equals(type)) {
                        try {
                            if (bodyOnject.getString("msgUrl") != null) {
                                String msgUrl = bodyOnject.getString("msgUrl");
                                messageContent.setMsgUrl(msgUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The bean is added before feedback and saving, so it is in the result even when both
            // of those steps run.
            messageItemList.add(messageContent);
            // This feedback uses status "read", where takeLastestMessage sends "received".
            if ("1".equals(messageReplyFlag)) {
                UcManager
                        .getInstance(content)
                        .messageFeedback(messageContent.getId(), "read", "", "",
                                NSIMService.getInstance(content).getSSoTicket());
            }
            // Saving here makes a later takeLastestMessage report a message with this id as read,
            // since it checks the same DAO by message id.
            MessageContentDao.getInstance(content).saveOrUpdate(messageContent);
        }
        return messageItemList;
    }

}
