/*
 * Routes a request to open an app. The app is looked up by its key in the local AppBeanDao store,
 * then opened directly through AppBeanOperate. When it cannot be opened, the request goes to a
 * MarketFragment method or to MainActivity pointed at the market. Every variant except
 * openAppWithMarket and openMarket does nothing when the key is null. openApp and openAppFromQR
 * require the app to be installed and registered, while the message and push variants require only
 * that it be installed.
 */
package com.alritro.nest.market.utils;

import android.app.Activity;
import android.content.Intent;

import com.alritro.nest.AppManager;
import com.alritro.nest.login.activity.MainActivity;
import com.alritro.nest.market.MarketFragment;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.message.model.MessageContentBean;

public class QROpenAppUtil {

    /**
     * Intent extra name that is paired with the MARKET value in every MainActivity intent built
     * here.
     */
    public static final String TO = "to";

    public static final String MARKET = "market";

    /**
     * Opens the app only when it is both installed and flagged registered. An unknown key, a
     * missing install or an unregistered app all fall through to goAppDeailActivity with the same
     * key and title.
     */
    public static void openApp(Activity activity, String appkey, String title) {
        if (appkey != null) {
            AppBean appBean = AppBeanDao.getAppBean(activity, appkey);
            if (appBean != null) {
                if (AppBeanOperate.checkInstalled(activity, appBean) && appBean.isReg()) {
                    AppBeanOperate.openApp(activity, appBean);
                } else {
                    MarketFragment.goAppDeailActivity(activity, appkey, title);
                }
            } else {
                MarketFragment.goAppDeailActivity(activity, appkey, title);
            }
        }
    }
    /**
     * Same decision as openApp, but the fallback uses the FromQR variant of the MarketFragment
     * call.
     */
    public static void openAppFromQR(Activity activity, String appkey, String title) {
        if (appkey != null) {
            AppBean appBean = AppBeanDao.getAppBean(activity, appkey);
            if (appBean != null) {
                if (AppBeanOperate.checkInstalled(activity, appBean) && appBean.isReg()) {
                    AppBeanOperate.openApp(activity, appBean);
                } else {
                    MarketFragment.goAppDeailActivityFromQR(activity, appkey, title);
                }
            } else {
                MarketFragment.goAppDeailActivityFromQR(activity, appkey, title);
            }
        }
    }

    /**
     * Registration is not checked here, so an installed but unregistered app is still opened and
     * handed the message.
     */
    public static void openAppWithMessage(Activity activity, String appKey, String title, MessageContentBean messageContentBean) {
        if (appKey != null) {
            AppBean appBean = AppBeanDao.getAppBean(activity, appKey);
            if (appBean != null) {
                if (AppBeanOperate.checkInstalled(activity, appBean)) {
                    AppBeanOperate.openAppWithMessage(activity, appBean, messageContentBean);
                } else {
                    //跳到应用详情界面
                    MarketFragment.goAppDeailActivity(activity, appKey, title);
                }
            } else {
                //跳到应用详情界面
                MarketFragment.goAppDeailActivity(activity, appKey, title);
            }
        }
    }

    /**
     * Registration is not checked here either, and the fallback passes an empty title because the
     * caller supplies none.
     */
    public static void openAppWithPushID(Activity activity, String appKey, String pushID, MessageContentBean messageContentBean) {
        if (appKey != null) {
            AppBean appBean = AppBeanDao.getAppBean(activity, appKey);
            if (appBean != null) {
                if (AppBeanOperate.checkInstalled(activity, appBean)) {
                    AppBeanOperate.openAppWithPushID(activity, appBean, pushID, messageContentBean);
                } else {
                    //跳到应用详情界面
                    MarketFragment.goAppDeailActivity(activity, appKey, "");
                }
            } else {
                //跳到应用详情界面
                MarketFragment.goAppDeailActivity(activity, appKey, "");
            }
        }
    }

    public static void openAppWithMarket(Activity activity, String appKey, String title) {
        // A null key becomes the empty string so the lookup still runs. With no stored bean, the
        // method then falls through to the market intent.
        appKey = appKey == null ? "" : appKey;
        AppBean appBean = AppBeanDao.getAppBean(activity, appKey);
        if (appBean != null) {
            if (AppBeanOperate.checkInstalled(activity, appBean)) {
                AppBeanOperate.openApp(activity, appBean);
            } else {
                //跳到应用市场
                Intent intent = new Intent(activity, MainActivity.class);
                // The title and appkey extras travel with the intent so MainActivity receives
                // which app was asked for.
                intent.putExtra(TO, MARKET);
                intent.putExtra("title", title);
                intent.putExtra("appkey", appKey);
                AppManager.getAppManager().startActivity(activity, intent, title);
            }
        } else {
            //跳到应用市场
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra(TO, MARKET);
            intent.putExtra("title", title);
            intent.putExtra("appkey", appKey);
            AppManager.getAppManager().startActivity(activity, intent, title);
        }
    }

    /**
     * Unlike openAppWithMarket, this sends only the TO extra, so no title or appkey extras reach
     * MainActivity.
     */
    public static void openMarket(Activity activity){
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(TO, MARKET);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }
}
