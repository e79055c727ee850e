/*
 * Manages where market apps live on disk and how they move from download to launch, keyed by
 * appKey. The path helpers build directories under the light base path or the root path and create
 * them when missing; they return an empty string when the context or default storage is missing. A
 * download is either copied into the APPFile directory or unzipped into temp, and zipFirst unpacks
 * the bundled LocalApps.zip on a background thread. saveCache saves a downloaded app and calls
 * lightAppReg, whose success callback calls updateRegInfo and stores profile parameters. The open
 * methods branch on technology type and registration flag: registered apps start through
 * AppInstalledUtil, and unregistered ones go to registration or saveCache.
 */
package com.alritro.nest.market.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapIntent;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.net.http.NSMeapHttpClient;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownLoadUtil;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.light.jsmethodplugin.ProFileUtil;
import com.alritro.nest.market.activity.MarketAppSettingsActivity;
import com.alritro.nest.market.bean.AppBean;
import com.alritro.nest.market.dao.AppBeanDao;
import com.alritro.nest.market.dao.AppVersionBeanDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.market.net.AppRegRequest;
import com.alritro.nest.market.net.AppUnRegRequest;
import com.alritro.nest.message.model.MessageContentBean;
import com.alritro.nest.utils.FileUtil;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.plugin.error.ErrorMessage;
import com.alritro.util.HttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.http.Header;

/**
 * appBean逻辑操作处理类
 *
 */
public class AppBeanOperate {
    /** 应用文件目录名  */
    private static final String APPFILE = "APPFile";

    /**
     * Last path segment under systemLib in the path built by getSystemLibPath.
     */
    private static final String PROTALPORFILE = "PortalPorfile";

    /**
     * Directory that getSystemLibPath places between the appKey and PortalPorfile.
     */
    private static final String SYSTEMLIB = "systemLib";


    /**
     * 下载成功之后，把文件拷贝到APPFile下
     * @param context
     * @param mApp
     * @param filePath
     */
    public static void copeZipToPath(Context context, AppBean mApp , String filePath){
        NSMeapLogger.d("filePath :: " + filePath);
        // Resolving the target first also creates the APPFile directory, since getFilePath calls
        // mkdirs.
        String appFilePath = AppBeanOperate.getFilePath(context, mApp.getAppKey());
        // The copy only runs when the download helper reports that the file exists and has a
        // nonzero downloaded size; otherwise an error is only logged.
        if(NSMeapDownLoadUtil.checkAlreadyDownFile(filePath) && NSMeapDownLoadUtil.getAlreadyDownLoadSize(filePath) > 0 ){

            try {
                File oldFile = new File(filePath);
                File newFile = new File(appFilePath);
                if(newFile.exists()){

                }
                // Copies into the app's APPFile directory, then deletes the source, so the
                // download location does not keep a second copy.
                NSMeapFileUtil.copyDirectory(oldFile, newFile);
                if(oldFile.exists()){
                    NSMeapFileUtil.delete(oldFile);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            NSMeapLogger.e("下载的文件不存在或已被删除");
        }

    }

    /**
     * zip解压
     * @param context
     * @param mApp
     * @param zipPath
     */
    public static void zipToPath(Context context , AppBean mApp ,String zipPath ){
        // Unpacks into root/light/appKey/temp/, not into the APPFile directory under the light
        // base path; getTempFilePath creates that directory first.
        String toPath = AppBeanOperate.getTempFilePath(context,mApp.getAppKey());
        ZipUtil.unZipResourcePackage(zipPath, toPath);
    }


    /**
     * On an AsyncTask, copies LocalApps.zip from assets to the default config path, removes the
     * light base directory and unpacks the archive there; the install flag is set only on success.
     */
    public static void zipFirst(final Context context){
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                String result = "success";
                try {
                    File file = new File(FilePathUtil.getDefaultConfigPath(context)+"LocalApps.zip");
                    // Any earlier copy is deleted so the asset is written fresh.
                    if(file.exists()){
                        FileSafeDelete.deleteFile(file);
                    }
                    FileUtil.copyFile(context.getResources().getAssets().open("LocalApps.zip"), file);
                    if (file.exists()) {
                        File light = new File(getLightAppPath(context));
                        // Removing the light directory clears any apps already stored there; the
                        // getLightAppPath call on the next line recreates the directory through
                        // mkdirs before the unzip.
                        FileSafeDelete.deleteFile(light);
                        ZipUtil.unZipResourcePackage(file.getAbsolutePath(), getLightAppPath(context));
                    }
                } catch (IOException e) {
                    // An IOException from opening or copying the asset yields "fail", so the
                    // install flag stays unset.
                    result="fail";
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // Runs on the UI thread after doInBackground returns; only "success" marks the
                // tenant preferences as installed.
                NSMeapLogger.e("第一次安装:" + result);
                if("success".equals(result))
                {
                    SPBindTenant.BindTenantSP.getInstance(context).setinstall(true);
                }
            }
        }.execute("");

    }

    /**
     * 获取轻应用基础文件路径
     * 路径为：应用目录/light
     * @param context
     * @return
     */
    public static String getLightAppPath(Context context){
        // Returns an empty string when the context or the default storage directory is null;
        // otherwise returns the app path plus "/light" and creates that directory if it is
        // missing.
        String lightAppPath = "";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return lightAppPath;
        lightAppPath = FilePathUtil.getAppPath(context) + "/light";
        File lightFile = new File(lightAppPath);
        if(!lightFile.exists()){
            lightFile.mkdirs();
        }
        return lightAppPath;
    }



    /**
     * 正常情况下，获取当前轻应用目录
     * 路径为：轻应用基础目录/appkey/APPFile/
     * @param context 上下文
     * @param appKey appKey
     * @return
     */
    public static String getFilePath(Context context, String appKey) {
        String filePath ="";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return filePath;

        // For example, appKey "demo" gives <light>/demo/APPFile/; the trailing slash lets callers
        // append file names directly, as in filePath + "main.xml".
        filePath = getLightAppPath(context) + File.separator +appKey +"/"+ APPFILE+"/";
        File classicsFile = new File(filePath);
        if(!classicsFile.exists()){
            classicsFile.mkdirs();
        }
        return filePath;
    }

    /**
     * 正常情况下，获取jar包路径
     * 路径为：轻应用基础目录/appkey/systemLib/PortalPorfile/
     * @param context 上下文
     * @param appKey appKey
     * @return
     */
    public static String getSystemLibPath(Context context, String appKey) {
        String filePath ="";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return filePath;

        // Ends with a slash like getFilePath; for example, appKey "demo" gives
        // <light>/demo/systemLib/PortalPorfile/.
        filePath = getLightAppPath(context) + File.separator +appKey +"/"+ SYSTEMLIB +"/"+ PROTALPORFILE+"/";
        File classicsFile = new File(filePath);
        if(!classicsFile.exists()){
            classicsFile.mkdirs();
        }
        return filePath;
    }

    /**
     * Builds root path + /light/appKey/APPFile with no trailing separator; it starts from
     * getRootPath rather than getLightAppPath, so it names the same directory as getFilePath only
     * when both bases match.
     */
    public static String getFilePathWithout(Context context, String appKey) {
        String filePath ="";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return filePath;

        filePath = FilePathUtil.getRootPath(context) + "/light" + File.separator +appKey +"/"+ APPFILE;
        File classicsFile = new File(filePath);
        if(!classicsFile.exists()){
            classicsFile.mkdirs();
        }
        return filePath;
    }

    /**
     * 正常情况下，获取当前轻应用temp目录
     * 路径为：根目录/light/appkey/temp/
     * @param context 上下文
     * @param appKey appkey
     * @return
     */
    public static String getTempFilePath(Context context, String appKey) {
        String filePath ="";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return filePath;

        // Rooted at getRootPath, unlike getFilePath; the trailing slash lets callers append a file
        // name, as isTempAppInstalled does with its xml name.
        filePath = FilePathUtil.getRootPath(context)+ "/light" + File.separator +appKey +"/"+ "temp" + "/";
        File classicsFile = new File(filePath);
        if(!classicsFile.exists()){
            classicsFile.mkdirs();
        }
        return filePath;
    }

    /**
     * 正常情况下，获取当前轻应用temp目录（末尾不带分隔符）
     * 路径为：根目录/light/appkey/temp
     * @param context 上下文
     * @param appKey appKey
     * @return
     */
    public static String getTempFilePathWithOut(Context context, String appKey) {
        String filePath ="";
        if(context == null || FilePathUtil.DEFAULT_STORAGE_DIRECTORY == null)
            return filePath;

        // Same directory as getTempFilePath but without the trailing slash, for callers that add
        // their own separator.
        filePath = FilePathUtil.getRootPath(context) + "/light" + File.separator +appKey +"/"+ "temp";
        File classicsFile = new File(filePath);
        if(!classicsFile.exists()){
            classicsFile.mkdirs();
        }
        return filePath;
    }


    public static void saveCache(Context context, AppBean app) {
        NSMeapLogger.i("保存下载应用：：：........");
        if(app != null){
            // Every non-null app is marked unregistered, given cache index 2 and status "1" before
            // the version record is saved; openApp later moves status "1" to "2" on first open.
            app.isReg = false;
            app.setCacheIndex(2);
            app.setStatus("1");
            AppVersionBeanDao.saveOrUpdate(context, SwitchApp.appToVersion(app));
            // Installing, broadcasting and registering below happen only for technology types "3"
            // and "4"; any other type gets only the version record.
            if( "3".equals(app.getTechnologyType()) ){
                app.setInstalled(true);
                app.setUpgrade(0);
                AppBeanDao.saveOrUpdate(context, app);

                Intent i = new Intent();
                i.setAction("action_light_add");
                i.putExtra("appkey", app.getAppKey());
                // Broadcasting action_light_add after saveOrUpdate means receivers that query by
                // appkey find the saved row.
                context.sendBroadcast(i);

                String defaultDataBasePath = FilePathUtil.getDefaultDataBasePath(context);
                // Only the type "3" path removes the download record keyed by the app URL; type
                // "4" keeps it.
                NSMeapDownloadHelper.getInstance(context, defaultDataBasePath).deleteDownLoadBeanByUrl(app.getAppUrl(), null);
                // Registration is asynchronous, so isReg stays false until its success callback
                // runs.
                lightAppReg(app, context);
            }else if( "4".equals(app.getTechnologyType()) ){
                app.setInstalled(true);
                app.setUpgrade(0);
                boolean saved = AppBeanDao.saveOrUpdate(context, app);
                NSMeapLogger.d("应用插入数据库成功？" + saved);

                Intent i = new Intent();
                i.setAction("action_light_add");
                i.putExtra("appkey", app.getAppKey());
                context.sendBroadcast(i);
                lightAppReg(app, context);
            }


        }
    }

    public static void updateRegInfo(Context context, AppBean app){
        // When a row already exists for the appKey, only its registration flag and cache index
        // change; otherwise the passed bean is saved, action_light_add is broadcast and main.xml
        // is validated.
        AppBean appBean = AppBeanDao.getAppBean(context, app.getAppKey());
        if(appBean != null){
            appBean.setIsReg(true);
            appBean.setCacheIndex(2);
            AppBeanDao.saveOrUpdate(context, appBean);
        }else{
            app.setIsReg(true);
            app.setCacheIndex(2);
            AppBeanDao.saveOrUpdate(context, app);

            Intent i = new Intent();
            i.setAction("action_light_add");
            i.putExtra("appkey", app.getAppKey());
            context.sendBroadcast(i);

            if(app != null){
                NSMeapRMADEAppManager manager = NSMeapRMADEAppManager.getManager(context);
                String filePath = AppBeanOperate.getFilePath(context, app.getAppKey());
                // main.xml is read from the app's APPFile directory, the same file checkInstalled
                // looks for on type "3" apps.
                String mAppConfigFileName = filePath + "main.xml";
                NSMeapLightApp mApp = new NSMeapLightApp();
                try {
                    // A parse exception and a failed isLightApp check both end in
                    // MarketAppSettingsActivity.unLegalApp.
                    mApp = manager.parse(mAppConfigFileName);
                    ErrorMessage isApp = manager.isLightApp(mApp);
                    if(isApp.isTrue()){
                        // The parsed light app is saved to the manager only after validation
                        // passes.
                        manager.saveLightApp(mApp);
                    }else{
                        MarketAppSettingsActivity.unLegalApp(context, app);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MarketAppSettingsActivity.unLegalApp(context, app);
                }
            }
        }
    }

    /**
     * 注册命令
     * @param mApp
     * @param context
     */
    public static void lightAppReg(final AppBean mApp , final Context context) {
        // Posts an AppRegRequest for the appKey with force set before sending; the success
        // callback drives all later state changes.
        final AppRegRequest httpRequest = new AppRegRequest(context, mApp.getAppKey());
        boolean catche = true;
        httpRequest.setForce(catche);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest,context){
                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                    // On success the in-memory bean is flagged registered and action_reg_add is
                    // broadcast with the appKey before the database update.
                    mApp.setIsReg(true);
                    NSMeapLogger.e("light app reg seccess......................");
                    Intent intent = new Intent();
                    intent.setAction("action_reg_add");
                    intent.putExtra("intent_appkey", mApp.getAppKey());
                    context.sendBroadcast(intent);
                    if(mApp != null){
                        // updateRegInfo may parse main.xml and save the light app when no row
                        // exists yet for this appKey.
                        AppBeanOperate.updateRegInfo(context, mApp);
                    }

                    // The profile lookup uses the bound tenant id; onStore receives the result as
                    // a URL whose parameters become profile entries.
                    UcManager.getInstance(context).getAppProfileInfo(mApp.getAppKey(), SPBindTenant.BindTenantSP.getInstance(context).getBindTenantId(), new UcManager.GetProfileListener() {
                        @Override
                        public void onStore(URL url, String resultInfo) {
                            // Existing entries for this appKey are deleted first, so keys missing
                            // from the new URL do not survive.
                            PerfileUtil.getInstance(context).deleteProfile(mApp.getAppKey());
                            ProFileUtil.writeLog(context, mApp.getAppKey(), resultInfo);
                            // 解析URL
                            String charsetName = "utf-8";
                            Map<String, String> params = url.toMap();
                            // Each parameter value is fetched as utf-8 and URL-decoded before it
                            // is stored under this appKey; a failure skips only that key.
                            for (String key : params.keySet()) {
                                try {
                                    String value = URLDecoder.decode(url.getParameter(key, charsetName));
                                    PerfileUtil.getInstance(context).set(key, value,mApp.getAppKey());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                    // Failure is only logged; isReg stays false, so the next open call sends
                    // registration again.
                    NSMeapLogger.e("light app reg failure......................");
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while posting are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 注销命令
     * @param key
     * @param context
     */
    public static void appUnReg(final String key , final Context context){
        // Posts an AppUnRegRequest for the key with force set; both callbacks only delegate to
        // HttpResponseHandler, so no local state changes here.
        final AppUnRegRequest httpRequest = new AppUnRegRequest(context, key);
        boolean catche = true;
        httpRequest.setForce(catche);
        NSMeapHttpClient client = new NSMeapHttpClient(context);
        try {
            client.post(httpRequest, new HttpResponseHandler(httpRequest,context){

                @Override
                public void onSuccess(int responseKind, Header[] headers, Object object) {
                    super.onSuccess(responseKind, headers, object);
                }

                @Override
                public void onFailure(Exception error, String content) {
                    super.onFailure(error, content);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开应用
     * @param context
     * @param info
     */
    public static void openApp(Context context, AppBean info) {
        // A null bean is logged and nothing is opened.
        if(info == null){
            NSMeapLogger.e("要打开的appbean为空");
            return;
        }
        // On the first open of a saved app, status "1" becomes "2", the row is updated and
        // action_app_is_opened is broadcast; a DbException skips the broadcast, but the launch
        // below still runs.
        if(!TextUtils.isEmpty(info.getStatus()) && "1".equals(info.getStatus())){
            info.setStatus("2");
            try {
                SingleDB.getInstance(context).update(info);
                Intent i = new Intent();
                i.setAction("action_app_is_opened");
                i.putExtra("appkey", info.getAppKey());
                context.sendBroadcast(i);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        if("3".equals(info.getTechnologyType())){
            // A registered type "3" app is started as a light app; an unregistered one is only
            // sent for registration, and its success callback does not start it.
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBean(context, info);
            }else{
                lightAppReg(info, context);
            }
        }else if("4".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBean(context, info);
            }else{
                // An unregistered type "4" app goes through saveCache, which saves it and also
                // calls lightAppReg.
                saveCache(context, info);
            }
        }else{
            // Any other type is launched as a native package, with the appKey used as the package
            // name.
            if (info.isReg()) {
                AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
            } else {
                lightAppReg(info, context);
            }
        }



    }

    /**
     * 打开应用（带消息）
     * @param context
     * @param info
     */
    public static void openAppWithMessage(Context context, AppBean info, MessageContentBean mcb) {
        // Same branching as openApp, but the message is passed to the light-app launcher and the
        // status "1" to "2" update is not made; native packages ignore mcb.
        if(info == null){
            NSMeapLogger.e("要打开的appbean为空");
            return;
        }
        if("3".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithMessage(context, info, mcb);
            }else{
                lightAppReg(info, context);
            }
        }else if("4".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithMessage(context, info, mcb);
            }else{
                saveCache(context, info);
            }
        }else{
            if (info.isReg()) {
                AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
            } else {
                lightAppReg(info, context);
            }
        }
    }


    /**
     * 打开应用（带pushID）
     * @param context
     * @param info
     */
    public static void openAppWithPushID(Context context, AppBean info, String pushID, MessageContentBean mcb) {
        // Same branching as openAppWithMessage, also passing pushID for types "3" and "4"; native
        // packages get neither value.
        if(info == null){
            NSMeapLogger.e("要打开的appbean为空");
            return;
        }
        if("3".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithPushID(context, info, pushID, mcb);
            }else{
                lightAppReg(info, context);
            }
        }else if("4".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithPushID(context, info, pushID, mcb);
            }else{
                saveCache(context, info);
            }
        }else{
            if (info.isReg()) {
                AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
            } else {
                lightAppReg(info, context);
            }
        }
    }



    /**
     * 打开应用（带NSMeapIntent）
     * @param context
     * @param info
     */
    public static void openAppWithNSMeapIntent(Context context, AppBean info, NSMeapIntent nsMeapIntent) {
        // Same branching as the other open methods, forwarding nsMeapIntent only to light-app
        // launches.
        if(info == null){
            NSMeapLogger.e("要打开的appbean为空");
            return;
        }
        if("3".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithNSMeapIntent(context, info, nsMeapIntent);
            }else{
                lightAppReg(info, context);
            }
        }else if("4".equals(info.getTechnologyType())){
            if(info.isReg()){
                AppInstalledUtil.startAppByAppBeanWithNSMeapIntent(context, info, nsMeapIntent);
            }else{
                saveCache(context, info);
            }
        }else{
            if (info.isReg()) {
                AppInstalledUtil.startAppByPackageName(context, info.getAppKey());
            } else {
                lightAppReg(info, context);
            }
        }
    }

    /**
     * 检查应用是否安装
     * @param context
     * @param info
     * @return true 应用已安装 false 应用未安装
     */
    public static boolean checkInstalled(Context context , AppBean info){
        // Type "3" counts as installed when APPFile/main.xml exists, type "4" when AppBeanDao
        // finds the bean, and other types when the package manager knows the appKey; the initial
        // true is overwritten on every path.
        boolean isInstall = true;
        if("3".equals(info.getTechnologyType())){
            isInstall = AppInstalledUtil.isAppInstalled(context, info.getAppKey(), "main.xml");
        }else if("4".equals(info.getTechnologyType())){
            isInstall = AppBeanDao.isExists(context, info);
        }else{
            isInstall = AppInstalledUtil.isAppInstalled(context, info.getAppKey());
        }

        return  isInstall;
    }


}
