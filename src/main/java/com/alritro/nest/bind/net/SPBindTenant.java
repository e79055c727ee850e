/*
 * Keeps the device's tenant binding and platform details in a single private SharedPreferences
 * file through a lazily created singleton, BindTenantSP. Each setter writes one key and calls
 * apply(), and each getter reads that key with a fixed default, so reading a key that was never
 * written returns its default. The key names are public constants, so other code can refer to the
 * same entries.
 */
package com.alritro.nest.bind.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alritro.nest.home.bean.SysPlatform;

public class SPBindTenant {


    public final static String SP_KEY_BIND_TENANT = "bindTenant";
    public final static String SP_KEY_BIND_TENANT_ID = "bindTenantId";
    public final static String SP_KEY_BIND_TENANT_COMPANY_NAME = "bindTenantCompanyName";
    public final static String SP_KEY_BIND_TENANT_CONTCTER = "bindTenantContacter";
    public final static String SP_KEY_BIND_TENANT_PLATFORM = "bindTenantplatformId";//平台id
    public final static String SP_KEY_BIND_TENANT_PLATFORM_NAME = "bindTenantplatformName";//平台名称
    public final static String SP_KEY_BIND_TENANT_PLATFORM_SYSREGION = "sysRegion";//地区
    public final static String SP_KEY_BIND_TENANT_PLATFORM_ADDRESS = "platformAddress";//地址
    public final static String SP_KEY_BIND_TENANT_PLATFORM_PHONE = "platformPhone";//电话
    public final static String SP_KEY_INSTALL = "key_install";
    public final static String SP_KEY_PARK ="bindPark";//绑定园区
    /**
     * Read only when getInstance creates the preferences handle, so changing it afterwards does
     * not move an instance that already exists.
     */
    public static String FILENAME = "imusername";


    /**
     * 绑定租户信息
     */
    public static class BindTenantSP {

        private Context context;
        private static BindTenantSP mUtil;
        /**
         * Both statics are shared by all callers for the life of the process, and the context kept
         * in the instance is the one passed on the first call.
         */
        private static SharedPreferences mShare;

        private BindTenantSP(Context context) {
            this.context = context;
        }

        /**
         * A new instance is built when either static is null; after that, later calls ignore their
         * context argument and return the same object.
         */
        public static BindTenantSP getInstance(Context context) {
            if (mUtil == null || mShare == null) {
                mUtil = new BindTenantSP(context);
                mShare = context.getSharedPreferences(FILENAME,
                        Context.MODE_PRIVATE);
            }
            return mUtil;
        }

        /**
         * 清空SharePreference文件中的所有信息
         */
        public void clean() {
            // Removes every key in the file, including the install flag and the platform entries,
            // not only the tenant keys.
            mShare.edit().clear().apply();
        }

        public void setBindTenant(int bind) {
            mShare.edit().putInt(SP_KEY_BIND_TENANT, bind).apply();
        }

        public int getBindTenant() {
            // The default 0 is the same value the binding screen stores after a failed request, so
            // an unset flag reads the same as an unbound device.
            return mShare.getInt(SP_KEY_BIND_TENANT, 0);
        }

        public void setBindTenantId(String tenantId) {
            mShare.edit().putString(SP_KEY_BIND_TENANT_ID, tenantId).apply();
        }
        public String getBindTenantId() {
            // Unlike the other string getters, this one defaults to "000" instead of an empty
            // string.
            return mShare.getString(SP_KEY_BIND_TENANT_ID, "000");
        }
        public void setBindTenantCompanyName(String name) {
            mShare.edit().putString(SP_KEY_BIND_TENANT_COMPANY_NAME, name).apply();
        }

        public String getBindTenantCompanyName() {
            return mShare.getString(SP_KEY_BIND_TENANT_COMPANY_NAME, "");
        }

        public void setBindTenantContacter(String name) {
            mShare.edit().putString(SP_KEY_BIND_TENANT_CONTCTER, name).apply();
        }

        public String getBindTenantContacter() {
            return mShare.getString(SP_KEY_BIND_TENANT_CONTCTER, "");
        }


        //平台的id
        public void setBindTenantplatformId(String platformId) {
            // Uses the same key as the id written by setPlatformInfo, so the two methods overwrite
            // each other's value.
            mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM, platformId).apply();
        }
        public String getBindTenantplatformId() {
            return mShare.getString(SP_KEY_BIND_TENANT_PLATFORM, "");
        }

        public void setinstall(boolean install) {
            mShare.edit().putBoolean(SP_KEY_INSTALL, install).apply();
        }
        public boolean getInstall() {
            return mShare.getBoolean(SP_KEY_INSTALL, false);
        }


        /**
         * A null argument does nothing. Each field is written only when it is non-empty, so an
         * empty field keeps whatever value was stored before instead of clearing it, and each
         * field is saved with its own edit.
         */
        public void setPlatformInfo(SysPlatform sysPlatform){
            if(sysPlatform!=null){
                if(!TextUtils.isEmpty(sysPlatform.id)){
                    mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM, sysPlatform.id).apply();
                }
                if(!TextUtils.isEmpty(sysPlatform.platformName)){
                    mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM_NAME, sysPlatform.platformName).apply();
                }
                if(!TextUtils.isEmpty(sysPlatform.sysRegion)){
                    mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM_SYSREGION, sysPlatform.sysRegion).apply();
                }
                if(!TextUtils.isEmpty(sysPlatform.platformAddress)){
                    mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM_ADDRESS, sysPlatform.platformAddress).apply();
                }
                if(!TextUtils.isEmpty(sysPlatform.platformPhone)){
                    mShare.edit().putString(SP_KEY_BIND_TENANT_PLATFORM_PHONE, sysPlatform.platformPhone).apply();
                }

            }
        }

        public SysPlatform getPlatformInfo(){
            // Always returns a new object, never null, and any entry that was never written comes
            // back as an empty string.
            SysPlatform sysPlatform = new SysPlatform();
            sysPlatform.id = mShare.getString(SP_KEY_BIND_TENANT_PLATFORM, "");
            sysPlatform.platformName = mShare.getString(SP_KEY_BIND_TENANT_PLATFORM_NAME, "");
            sysPlatform.platformAddress = mShare.getString(SP_KEY_BIND_TENANT_PLATFORM_ADDRESS, "");
            sysPlatform.platformPhone = mShare.getString(SP_KEY_BIND_TENANT_PLATFORM_PHONE, "");
            sysPlatform.sysRegion = mShare.getString(SP_KEY_BIND_TENANT_PLATFORM_SYSREGION, "");
            return  sysPlatform;
        }
    }

}
