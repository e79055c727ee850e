/*
 * Holds the process-wide session state for the logged-in user, backed by one private
 * SharedPreferences file. The state covers account ID, password, nid, company, SSO ticket with
 * expiry, the Belrazo token and the force-update flag. The singleton is built lazily from the
 * first Context passed in. Its constructor splits the server host from app metadata into IP and
 * PORT. removeLogin runs logout, then clearCache(true), then loginExit. Those close the database,
 * cache and transfer helpers, clear image caches, blank the password and nid, and drop the
 * singleton, so the next getInstance rebuilds it. Most getters fall back to a default when a key
 * is missing, and every write goes through apply, which is asynchronous.
 */
package com.alritro.nest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.dynamic.permissions.NSMeapDynamicPermissionManager;
import com.alritro.meap.core.dynamic.permissions.exception.NSMeapDyPermissionException;
import com.alritro.meap.core.message.NSMeapMessageManager;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadHelper;
import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadHelper;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.Company;
import com.alritro.nest.bind.net.SPBindTenant;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.market.dao.SingleDB;
import com.alritro.nest.message.model.dao.MessageContentDao;
import com.alritro.nest.message.model.dao.MessageItemDao;
import com.alritro.nest.utils.AsyncBitmapLoader;
import com.alritro.nest.utils.DataUtil;
import com.alritro.nest.utils.PerfileUtil;
import com.alritro.util.MD5;
import com.alritro.util.OwnShareUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 该类为全局工具类，管理用户登录公司等信息
 */

public class NSIMService {
    public static final String FILENAME = "imusername";
    /**
     * Filled by the constructor from MEAP_SERVER_HOST. loginExit sets IP, PORT and URL to null on
     * the old instance.
     */
    public String IP = "";
    public String PORT = "";
    public String URL = "";
    /**
     * In-memory copy of the stored "nid". getNid reloads it from preferences when it is empty.
     */
    public String nid;

    /**
     * Never synchronized. clearCache and loginExit reset it to null, so callers holding the old
     * instance keep a detached object.
     */
    private static NSIMService mInstance;

    private SharedPreferences mSharePreferences;

    private Context mContext;

    private NSIMService(Context context){
        mContext = context;
        mSharePreferences = context.getSharedPreferences(FILENAME,
                Context.MODE_PRIVATE);

        // 获取服务器地址和端口号
        String mUrl = (String) AppUtil.getAppMetaData(context,
                "MEAP_SERVER_HOST");
        String[] url = mUrl.split("://");
        String[] serverAddress = url[1].split("/");

        String ip, port;
        if (serverAddress[0].split(":").length == 2) {
            String[] ipAndPort = serverAddress[0].split(":");
            ip = ipAndPort[0];
            port = ipAndPort[1];
        } else {
            ip = serverAddress[0];
            port = "80";
        }
        IP = ip;
        PORT = port;
        URL = (String) AppUtil.getAppMetaData(context,
                "MEAP_SERVER_HOST");
        NSMeapLogger.i("URL :: " + URL);
    }

    /**
     * The first caller's Context is kept for the instance's life. Later Context arguments are
     * ignored until the instance is reset.
     */
    public static NSIMService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NSIMService(context);
        }
        return mInstance;
    }


    public String getAccountUser() {
        return mSharePreferences.getString("userId", "");
    }

    public void saveAccountUser(String userId) {
        mSharePreferences.edit().putString("userId", userId).apply();
    }

    public String getAccountPassword() {
        return mSharePreferences.getString("password", "");
    }

    /**
     * Defaults to true until setIsFirst has been called once.
     */
    public boolean isFirst() {
        return mSharePreferences.getBoolean("isFirst", true);
    }

    public void setIsFirst() {
        mSharePreferences.edit().putBoolean("isFirst", false).apply();
    }

    public boolean hasIm() {
        return mSharePreferences.getBoolean("hasim", true);
    }

    public void setHasIm(boolean hasIM) {
        mSharePreferences.edit().putBoolean("hasim", hasIM).apply();
    }

    /**
     * Permission logout failures are printed and skipped, so local state is still cleared.
     * clearCache uses getNid before loginExit blanks it.
     */
    public void removeLogin() {
        try {
            NSMeapDynamicPermissionManager.getIntance(mContext).logout();
        } catch (NSMeapDyPermissionException e) {
            e.printStackTrace();
        }
        clearCache(true);
        loginExit();
    }


    public boolean isAddUserToContact() {
        return mSharePreferences.getBoolean("isAddUserToContact", true);
    }

    /**
     * Closes each store and helper, then rebuilds the file root path from the current nid and the
     * bound tenant. Any exception aborts the remaining steps, including the password clear, and is
     * only printed. Setting mInstance to null makes the next getInstance re-read the server host.
     */
    public void clearCache(boolean isClearPwd) {
        try {
            PerfileUtil.getInstance(mContext).clean();
			UcLibrayDBUtils.getInstance(mContext).close();
			StarUserDao.getInstance(mContext).close();

			MessageItemDao.getInstance(mContext).close();
			MessageContentDao.getInstance(mContext).close();
            SingleDB.close();
            NSMeapRMADEAppManager.getManager(mContext).close();
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			AsyncBitmapLoader.getInstance(mContext).clean();
            NSMeapDownloadHelper.getInstance(mContext,
                    UcManager.getInstance(mContext).getTargetFilePath()).close();
			UcManager.getInstance(mContext).setUserNid(null);
			NSMeapUploadHelper.getInstance(mContext).close();
			NSMeapMessageManager.set();
            FilePathUtil.setRootPath(mContext, getNid(), SPBindTenant.BindTenantSP.getInstance
                    (mContext).getBindTenantplatformId(), MD5.MD5Hashing(SPBindTenant.BindTenantSP.getInstance(mContext).getBindTenantId()));
            mInstance = null;

			if (isClearPwd) {
				OwnShareUtil.getInstance(mContext).clear();
                mSharePreferences.edit().putString("password", "").apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置信息DAO
     *
     * @param ip       ip地址
     * @param port     端口
     * @param userId   用户登陆账号
     * @param nsMpcUrl 公司名称
     */
    public void saveAccountUser(String ip, String port, String userId,
                                String nsMpcUrl) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("ip", ip);
        editor.putString("port", port);
        editor.putString("userId", userId);
        editor.putString("companyName", nsMpcUrl);
        editor.apply();
    }


    /**
     * Returns "000" when no company has been saved.
     */
    public String getCompanyId() {
        // 默认公司名称为服务器第一次注册获得的公司名称
        return mSharePreferences.getString("companyName", "000");
    }
    public void setCompanyId(String companyId) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("companyName", companyId);
        editor.apply();
    }


    /**
     * 设置切换企业信息列表
     *
     * @param companyList 企业信息列表
     */
    public void saveCompanyInfo(List<Company> companyList) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        try {
            // 将compay对象转换为String对象
            String listString = DataUtil.List2String(companyList);
            editor.putString("companyList", listString);
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.apply();

    }


    /**
     * 获取当前企业信息列表
     *
     * @return 企业信息列表
     */
    public List<Company> getCompanyInfo() {
        List<Company> companyList = null;
        String liststr = mSharePreferences.getString("companyList", "");
        try {
            // 将字符串重新转化为List对象
            companyList = DataUtil.String2SceneList(liststr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return companyList;
    }

    /**
     * Also blanks the stored password and nid, but leaves userId, so the account name can be
     * offered again.
     */
    public void loginExit() {
        this.IP = null;
        this.PORT = null;
        this.URL = null;
        this.nid = null;
        mInstance = null;
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("nid", "");
        editor.putString("password", "");
        editor.apply();
    }

    public void loginSuccessfull(String nid, String password) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("password", password);
        editor.putString("nid", nid);
        editor.apply();
    }

    // 登录成功后保存ticket及其有效期

    public void ssologinTicket(String ticket, long expiresIn, String cpLoginId) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("ssoticket", ticket);
        editor.putString("username", cpLoginId);
        editor.putLong("timeout", expiresIn);
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();
    }

    public String getUserName() {
        return mSharePreferences.getString("username", "");
    }

    public String getSSoTicket() {
        return mSharePreferences.getString("ssoticket", "");
    }

    /**
     * Remaining time is timeout minus the time since the save. For example, a timeout of 7200000
     * saved 1000 ms ago gives 7199000. The result is negative once expired.
     */
    public long getTimeOut() {
        // 原有的时间
        long time = mSharePreferences.getLong("timeout", 0);
        // 上次登录的时间
        long histime = mSharePreferences.getLong("time", 0);
        long moreTime = System.currentTimeMillis() - histime; // 当前时间与上次登录时间的差值
        return time - moreTime;
    }

    /**
     * True when the elapsed time is greater than the stored timeout. With nothing saved, both
     * values are 0, so any positive elapsed time gives true.
     */
    public boolean isTimeOut() {
        long time = mSharePreferences.getLong("timeout", 0);
        long histime = mSharePreferences.getLong("time", 0);
        long moretime = System.currentTimeMillis() - histime;
        if (moretime > time) {
            return true;
        }
        return false;
    }

    public void setForceUpdateApp(boolean forceUpdate) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putBoolean("force_update_app", forceUpdate);
        editor.apply();

    }

    public boolean isForceUpdateApp() {
        return mSharePreferences.getBoolean("force_update_app", false);
    }

    /**
     * 修改密码调用
     *
     * @param password
     */

    public void alterPwd(String password) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putString("password", password);
        editor.apply();

    }

    public String getPwd() {
        return mSharePreferences.getString("password", "");
    }

    public void setPwdModified(boolean modified) {
        SharedPreferences.Editor editor = mSharePreferences.edit();
        editor.putBoolean("isPwdModified", modified);
        editor.apply();
    }

    public boolean isPwdModified() {
        return mSharePreferences.getBoolean("isPwdModified", false);
    }


    /**
     * A value saved by another instance only shows up when this instance's nid field is empty.
     */
    public String getNid() {
        if (!TextUtils.isEmpty(nid)) {
            return nid;
        } else {
            nid = mSharePreferences.getString("nid", "");
            return nid;
        }
    }

    /**
     * Updates both the field and the stored key, so getNid returns the new value without a reload.
     */
    public void saveNid(String nid) {
        this.nid = nid;
        mSharePreferences.edit().putString("nid", nid).apply();
    }

    /**
     * The key is prefixed with the current nid, so each user keeps a separate token. This is a
     * different store from the belrazo_token key used by the callback variant.
     */
    public String getBelrazoToken() {
        if (TextUtils.isEmpty(nid)) {
            nid = mSharePreferences.getString("nid", "");
        }
        return mSharePreferences.getString(nid + "BelrazoToken", "");
    }

    public void saveBelrazoToken(String token) {
        if (TextUtils.isEmpty(nid)) {
            nid = mSharePreferences.getString("nid", "");
        }
        mSharePreferences.edit().putString(nid + "BelrazoToken", token).apply();
    }

    public long getProfileUpdateTime() {
        return mSharePreferences.getLong("profile_update_time", 0);
    }

    public void setProfileUpdateTime(long time) {
        mSharePreferences.edit().putLong("profile_update_time", time).apply();
    }

    /**
     * Records the fetch time so getBelrazoToken(GetToken) can tell whether the token is still
     * valid. time is a lifetime in seconds, kept as a string.
     */
    public void setBelrazoToken(String token, String time) {
        mSharePreferences.edit().putString("belrazo_token", token)
                .putString("belrazo_time", time)
                .putLong("belrazo_begin_time", System.currentTimeMillis()).apply();
    }


    public interface GetToken {
        void onSuccess(String result);
    }

    /**
     * The cached token is reused while begin time plus lifetime × 1000 is still in the future. For
     * example, a begin time of 1000000 with time "600" stays valid until 1600000 ms. A lifetime
     * that does not parse counts as 0 and forces a fetch. The callback gets the token on 5000, an
     * empty string on 5002, and is not called for any other code.
     */
    public void getBelrazoToken(final GetToken getToken) {
        long start = mSharePreferences.getLong("belrazo_begin_time", 0);
        String update = mSharePreferences.getString("belrazo_time", "0");
        // 有效期（秒）
        long time;
        try {
            time = Long.parseLong(update);
        } catch (NumberFormatException e) {
            time = 0;
        }
        if ((start + time * 1000) > System.currentTimeMillis()) {
            getToken.onSuccess(mSharePreferences.getString("belrazo_token", ""));
        } else {
            UcManager.getInstance(mContext).getBelrazoLoginToken(getCompanyId(),
                    getSSoTicket(), new Handler(new Handler.Callback() {

                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 5000: // 获取成功

                                    @SuppressWarnings("unchecked")
                                    Map<String, String> map = (Map<String, String>) msg.obj;
                                    setBelrazoToken(map.get("token"), map.get("time"));
                                    getToken.onSuccess(map.get("token"));
                                    break;
                                case 5002: // 获取失败
                                    getToken.onSuccess("");
                                    break;
                            }
                            return false;
                        }
                    }));
        }
    }

    public String getImgUrl(String url) {
        String imgUrl = null;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("http")) {
                imgUrl = url;
            } else if (url.contains(mContext.getPackageName())) {
                imgUrl = "file://" + url;
            } else {
                imgUrl = UcManager.getDownloadUrl(mContext, url);
            }
        }

        return imgUrl;
    }

    /**
     * Wipes every key in the file, including userId and isFirst. In-memory fields such as nid are
     * left as they are.
     */
    public void clear() {
        mSharePreferences.edit().clear().apply();
    }

}
