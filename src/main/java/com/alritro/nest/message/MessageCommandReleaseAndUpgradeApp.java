/*
 * Looks up an app by appKey and starts downloading it. executeCommand keeps the context and asks
 * AppListSearchRequest to search, and the result comes back as a message on mHandler. On success,
 * handleAppList parses the response, updates the list against apps stored locally, and keeps the
 * first entry in mApp. If that entry is flagged for upgrade it broadcasts an update request, and
 * then the handler starts the download for mApp. Failures are only logged. executeCommand must run
 * before any result arrives, because the handler and the broadcast use the context it stores.
 */
package com.alritro.nest.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.net.http.response.NSMeapHttpResponse;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.net.AppListSearchRequest;
import com.alritro.nest.market.net.json.AppListJson;
import com.alritro.nest.market.service.ServiceUIGuard;
import com.alritro.nest.utils.MyAppUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 根据appKey查询应用，并开始下载该应用
 */
public class MessageCommandReleaseAndUpgradeApp {
    /**
     * Holds the first app of a non-empty search result. It is null until one is parsed.
     */
    private AppBean mApp;
    private Context context;
    /**
     * The Handler is built with the constructing thread's Looper. The object must be created on a
     * thread that has one, and the results are handled there.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case AppListSearchRequest.MSG_SEARCH_SUCCESS: {
                    // 处理应用列表 - 获取接口
                    handleAppList(context, msg);
                    // The download starts only after handleAppList has run, so any update
                    // broadcast goes out before it.
                    if (mApp != null) {
                        ServiceUIGuard.getImpl().startDownLoadByUrl(context, mApp);
                    }
                }
                break;
                case AppListSearchRequest.MSG_SEARCH_FAILURE: {
                    // 应用列表 - 获取接口 - 失败
                    if (msg.obj != null) {
                        // Only server error exceptions have their message logged. Any other
                        // failure object is ignored.
                        if (msg.obj instanceof NSMeapHttpServerErrorException) {
                            NSMeapHttpServerErrorException ex = (NSMeapHttpServerErrorException) msg.obj;
                            String toast = ex.message;
                            NSMeapLogger.e(toast);
                        }
                    }
                }
                break;
            }
            // Returning false lets Handler.handleMessage run as well, and it does nothing here.
            return false;
        }
    });

    protected void executeCommand(Context context, String appKey) {
        NSMeapLogger.i("\nww_70011-appKey :: " + appKey);
        this.context = context;
        AppListSearchRequest.getSearchResult(mHandler, context, appKey, true);
    }

    private void handleAppList(Context context, Message msg) {
        try {
            //为下一步更新应用做准备 - 检测相关应用的最新版本
            if (msg.obj != null && msg.obj instanceof NSMeapHttpResponse) {
                final NSMeapHttpResponse response = (NSMeapHttpResponse) msg.obj;
                final DataBean bean = response.getBody().getResponseBean();
                if (bean != null) {
                    AppListJson json = new AppListJson();
                    List<AppBean> list = json.appListJson(context, bean);
                    NSMeapLogger.i("list.size() :: " + list.size());
                    if (list.size() > 0) {// 刷新应用状态
                        // This runs before the first entry is read, so any state it sets on the
                        // list items is already in mApp.
                        MyAppUtil.checkAndReplaceUpdate(list, //获得的所有应用
                                MyAppUtil.getMyAppFromDB(context), context);
                        mApp = list.get(0);
                        // Only an upgrade value of 1 sends the broadcast. Any other value skips
                        // it, but the download still starts.
                        if (mApp != null && mApp.getUpgrade() == 1) {
                            sendUndateBroadcast(list);
                        }
                    }
                } else {
                    // With no response bean, the error bean's "message" value is logged instead,
                    // and mApp is left unchanged.
                    DataBean errorBean = response.getBody().getErrorBean();
                    NSMeapLogger.i("errorBean :: " + errorBean);
                    if (errorBean != null) {
                        String toast = (String) errorBean.getEndpointValue("message");
                        NSMeapLogger.e(toast);
                    }
                }
            } else {
                NSMeapLogger.e("msg.obj不是NSMeapHttpResponse实例, msg.obj :: " + msg.obj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送应用更新广播
     *
     * @param mUpdateList 要更新的应用的集合
     */
    private void sendUndateBroadcast(List<AppBean> mUpdateList) {
        if (mUpdateList != null && mUpdateList.size() > 0) {
            Intent i = new Intent();
            // Receivers must match this action and the "key_update_list" key. The whole result
            // list is sent, not just mApp.
            i.setAction("action_single_need_update");
            i.putExtra("key_update_list", (Serializable) mUpdateList);
            context.sendBroadcast(i);
        }
    }

}
