/*
 * Describes one app both as a row of the xUtils table RMADAppModel and as an object passed around
 * through Java serialization. It holds listing details, version and download data, file locations
 * and display flags. appKey is the table's primary key and the only basis of equals and hashCode,
 * while compareTo orders beans by appIndex alone. Fields marked @Transient stay out of the table.
 * Apart from getters and setters the class has only toString and these comparisons, and the
 * adapter reads its name, URLs and logo and writes its installed flag on every bind.
 */
package com.alritro.nest.market.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;

import java.io.Serializable;

@Table(name = "RMADAppModel")
public class AppBean implements Serializable, Comparable<AppBean> {
    /**
     * 全局适用
     */
    @Transient
    private static final long serialVersionUID = 593828376405902225L;
    /**
     * 本地存储 应用市场
     */
    @Transient
    public static final int MARKET_CACHE = 0x01;
    /**
     * 本地存储 我的应用
     */
    @Transient
    public static final int MYAPP_CACHE = 0x02;
    /**
     *	要处理的暂存表数据
     */
    @Transient
	public static final int NEED_UPDATE = 0x01;
	/**
     *	不用处理的暂存表数据
     */
    @Transient
	public static final int NO_NEED_UPDATE = 0x00;
    /**
     * As primary key and identity, appKey starts as "" rather than null, so a bean whose key was
     * never set equals any other such bean.
     */
    @Id
    private String appKey = "";
    private String appName = "";
    private String appScreenShotUrls;
    private String appId;
    /**
     * This is the URL the adapter hands to ImageLoader for the card icon. appName, next to it, is
     * the card title, and both default to "".
     */
    private String appLogoFileUrl = "";
    private String appVersion = "";
    private String createTime = "";
    private String updateTime = "";
    private String appTypeCode = "";
    private String appTypeName = "";
    private String appDesc = "";
    /**
     * Has no initializer, so like appIndex, downloadCount and the other unset ints it starts at 0.
     */
    private int enforce;
    private int upgrade = 0;
    /**
     * This public field and isOnline() and setIsOnline() read and write the same storage, so
     * direct access and the accessors are interchangeable. The same holds for isReg,
     * technologyType and the public version fields below.
     */
    public boolean isOnline = true;
    
    public boolean isReg;
    /**
     * Kept as a String. The adapter treats "4" as the case whose URL comes from mainXml instead of
     * appUrl.
     */
    public String technologyType;
    private String status;
    /**
     * The only key used by compareTo, so sorting a list of beans orders them by this value, lowest
     * first.
     */
    private int appIndex;
    // 应用类型
    @Transient
    private int homeType = 1;

    /**
     * 是否展示 1:展示,2:不展示
     */
    @Transient
    public static final String SHOW_NEW = "1";
    @Transient
    public static final String HIDE_NEW = "2";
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
     * The URL the adapter uses for every technology type other than "4". It defaults to "", and
     * the adapter also turns null into "".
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
    // 下载任务
    @Transient
    public NSMeapDownloadBean downLoadBean;
    
    // 新增字段
    private String appVersionId;
    private String appCreateUserName;
    private String previewAppVersionFile;
    private String recommandAppFile;
    private String score;
    private int downloadCount;
    /**
     * Supplies the adapter's URL for technology type "4". Unlike appUrl it has no default, so it
     * stays null until set.
     */
    private String mainXml;
    // ios应用唯一标志
    private String iosIdentifier;
    /**
     * @return the iosIdentifier
     */
    public String getIosIdentifier() {
        return iosIdentifier;
    }

    /**
     * @param iosIdentifier the iosIdentifier to set
     */
    public void setIosIdentifier(String iosIdentifier) {
        this.iosIdentifier = iosIdentifier;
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

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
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

	public String getVersionCreateime() {
		return versionCreateime;
	}

	public void setVersionCreateime(String versionCreateime) {
		this.versionCreateime = versionCreateime;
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

	/**
	 * isShow is an int defaulting to 0, while SHOW_NEW and HIDE_NEW are the strings "1" and "2".
	 * Nothing in this class links them.
	 */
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

	/**
     * 返回homeType
     */
    public int getHomeType() {

        // homeType is @Transient, so it never reaches the table, and a bean read back from it
        // starts again at the initializer value of 1.
        return this.homeType;
    }

    /**
     * 设置HomeType
     * 
     * @param returnType
     */
    public void setHomeType(int returnType) {
        this.homeType = returnType;
    }

    @Override
    public String toString() {
        // Dumps appKey, installed, cacheIndex, upgrade and isShow, each on its own line after a
        // leading line break, and leaves every other field out.
        return "\n" + "appkey :: " + getAppKey() + "\n" + "isInstall :: "
                + isInstalled() + "\n" + "cacheIndex :: " + cacheIndex + "\n"
                + "upgrade :: " + getUpgrade() + "\n" + "show :: " + getIsShow()
                + "\n";
    }

	/**
	 * Two beans are equal when their appKey strings match, whatever their other fields. hashCode()
	 * is the appKey's, so equal beans fall into the same hash bucket in HashMap or HashSet.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEquals = false;
		if (o instanceof AppBean) {
			isEquals = getAppKey().equals(((AppBean) o).getAppKey());
		} else {
			// For an argument that is not an AppBean this falls back to Object identity, so a bean
			// never equals a bare key string.
			isEquals = super.equals(o);
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// A null appKey hashes to 0 instead of throwing, which keeps null-keyed beans usable as
		// hash keys.
		return appKey == null ? 0 : appKey.hashCode();
	}

    @Override
    public int compareTo(AppBean another) {
        // Starts at -1, so a null argument makes this bean compare as smaller. For example,
        // appIndex 5 against 2 gives 1, and 2 against 5 keeps -1. Equal indexes give 0 even when
        // the appKeys differ, so this ordering and equals can disagree.
        int result = -1;
        if (another != null) {
            if (appIndex > another.getAppIndex()) {
                result = 1;
            } else if (appIndex == another.getAppIndex()) {
                result = 0;
            }
        }
        return result;
    }
}
