/*
 * Holds one app version record in the xUtils table RMADAppVersionModel. It carries the same
 * listing, version, download and file fields as AppBean, with appKey again as primary key, so the
 * table keeps at most one row per appKey. Unlike AppBean it has no @Transient members, download
 * task or iOS identifier. It overrides neither equals, hashCode nor compareTo, so two instances
 * are equal only when they are the same object, and sorting them needs an explicit Comparator.
 */
package com.alritro.nest.market.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "RMADAppVersionModel")
public class AppVersionBean implements Serializable {
    /**
     * Defaults to "" and serves as the primary key, so saving two beans with the same key targets
     * one row. It plays no part in equality here, unlike in AppBean.
     */
    @Id
    private String appKey = "";
    private String appName = "";
    private String appScreenShotUrls;
    private String appId;
    private String appLogoFileUrl = "";
    private String appVersion = "";
    private String createTime = "";
    private String updateTime = "";
    private String appTypeCode = "";
    private String appTypeName = "";
    private String appDesc = "";
    private int enforce;
    private int upgrade = 0;
    /**
     * isOnline starts true, while isReg, installed and the numeric fields start false or 0. A bean
     * built with new therefore reads as online before any server data is applied.
     */
    public boolean isOnline = true;
    
    /**
     * Public fields such as isReg, technologyType, versionName and versionUrl can also be reached
     * through getters and setters, which read and write the same field.
     */
    public boolean isReg;
    public String technologyType;
    private String status;
    private int appIndex;

    /**
     * 是否安装
     */
	private boolean installed;
	/**
	 * 版本信息与App区分
	 */
	// 版本名称
    public String versionName;
    // 版本号
    private String versionNumber = "";
    // 版本描述
    public String versionDesc;
	// 版本创建时间
    private String versionCreateime;
    // 版本修改时间
    private String versioUpdatetime;
    //缓存序号
    private int cacheIndex = 0;
    //是否显示版本更新
    private int isShow = 0;
    /**
     * 预打包应用模板使用字段
     */
    //程序入口标识
    private String lanucher;
    //手机类型标识
    public String versionSystem;
    //如果是IOS作为plist文件下载路径
    public String plistUrl;
    /**
     * appUrl defaults to "" but mainXml, declared below, defaults to null. Code choosing between
     * them by technology type, as the adapter does for AppBean, needs its own null handling.
     */
    private String appUrl = "";
    // apk文件存储路径
 	public String appFilePath;
    //文件大小
    private long appFileSize = 0;
    // 获取下载文件的唯一标识
    public String versionToken;
    // 服务文件地址
    public String versionUrl;
    // 文件大小
    public long versionFileSize;
    // 保留字段
    private String resverse;
    
    // 新增字段
    private String appVersionId;
    private String appCreateUserName;
    private String previewAppVersionFile;
    private String recommandAppFile;
    private String score;
    private int downloadCount;
    private String mainXml;

    public String getVersionCreateime() {
        return versionCreateime;
    }

    /**
     * The parameter name is spelled differently from the field, but the setter writes
     * versionCreateime, the field that getVersionCreateime returns.
     */
    public void setVersionCreateime(String versionCreateTime) {
        this.versionCreateime = versionCreateTime;
    }

    /**
     * @return the mainXml
     */
    public String getMainXml() {
        return mainXml;
    }

    /**
     * @param string the mainXml to set
     */
    public void setMainXml(String string) {
        this.mainXml = string;
    }

    /**
     * @return the recommandAppFile
     */
    public String getRecommandAppFile() {
        return recommandAppFile;
    }

    /**
     * @param recommandAppFile the recommandAppFile to set
     */
    public void setRecommandAppFile(String recommandAppFile) {
        this.recommandAppFile = recommandAppFile;
    }

    /**
     * @return the previewAppVersionFile
     */
    public String getPreviewAppVersionFile() {
        return previewAppVersionFile;
    }

    /**
     * @param previewAppVersionFile the previewAppVersionFile to set
     */
    public void setPreviewAppVersionFile(String previewAppVersionFile) {
        this.previewAppVersionFile = previewAppVersionFile;
    }

    public String getAppCreateUserName() {
        return appCreateUserName;
    }

    public void setAppCreateUserName(String appCreateUserName) {
        this.appCreateUserName = appCreateUserName;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppScreenShotUrls() {
        return appScreenShotUrls;
    }

    public void setAppScreenShotUrls(String appScreenShotUrls) {
        this.appScreenShotUrls = appScreenShotUrls;
    }

    public String getAppLogoFileUrl() {
        return appLogoFileUrl;
    }

    public void setAppLogoFileUrl(String appLogoFileUrl) {
        this.appLogoFileUrl = appLogoFileUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

	/**
	 * appIndex is stored as in AppBean, but no ordering is defined on this class, so any sort by
	 * it needs a Comparator.
	 */
	public int getAppIndex() {
		return appIndex;
	}

	public void setAppIndex(int appIndex) {
		this.appIndex = appIndex;
	}

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    public int getEnforce() {
        return enforce;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isReg() {
        return isReg;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    public String getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(String technologyType) {
        this.technologyType = technologyType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isInstalled() {
		return installed;
	}

	/**
	 * installed is a plain column here as well, saved with whatever value was last set. Nothing in
	 * this class computes it.
	 */
	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getVersioUpdatetime() {
		return versioUpdatetime;
	}

	public void setVersioUpdatetime(String versioUpdatetime) {
		this.versioUpdatetime = versioUpdatetime;
	}

	public int getCacheIndex() {
		return cacheIndex;
	}

	public void setCacheIndex(int cacheIndex) {
		this.cacheIndex = cacheIndex;
	}

	public int getIsShow() {
		return isShow;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public String getLanucher() {
		return lanucher;
	}

	public void setLanucher(String lanucher) {
		this.lanucher = lanucher;
	}

	public String getVersionSystem() {
		return versionSystem;
	}

	public void setVersionSystem(String versionSystem) {
		this.versionSystem = versionSystem;
	}

	public String getPlistUrl() {
		return plistUrl;
	}

	public void setPlistUrl(String plistUrl) {
		this.plistUrl = plistUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppFilePath() {
		return appFilePath;
	}

	public void setAppFilePath(String appFilePath) {
		this.appFilePath = appFilePath;
	}

	/**
	 * appFileSize and versionFileSize are primitive longs starting at 0, so a size that was never
	 * set reads as 0.
	 */
	public long getAppFileSize() {
		return appFileSize;
	}

	public void setAppFileSize(long appFileSize) {
		this.appFileSize = appFileSize;
	}

	public String getVersionToken() {
		return versionToken;
	}

	public void setVersionToken(String versionToken) {
		this.versionToken = versionToken;
	}

	public String getVersionUrl() {
		return versionUrl;
	}

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public long getVersionFileSize() {
		return versionFileSize;
	}

	public void setVersionFileSize(long versionFileSize) {
		this.versionFileSize = versionFileSize;
	}

	public String getResverse() {
		return resverse;
	}

	public void setResverse(String resverse) {
		this.resverse = resverse;
	}

    @Override
    public String toString() {
        // Prints appKey, installed, cacheIndex and upgrade each on its own line after a leading
        // line break, then ends with a show label line.
        return "\n" + "appkey :: " + getAppKey() + "\n" + "isInstall :: "
                + isInstalled() + "\n" + "cacheIndex :: " + cacheIndex + "\n"
                + "upgrade :: " + getUpgrade() + "\n" + "show :: "+"\n";
    }
}
