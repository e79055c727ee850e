/*
 * Stores key-value settings as Properties files in a "defaultSettings" directory under the app
 * path, at three levels: global, per user, and per user plus application key. Reads search the
 * user-plus-app file first, then the user file, then the global file, and load each file from disk
 * on every call. Writes load the target file, set the value as a string, rewrite the whole file
 * and, on success, notify registered listeners whose key matches. The current user ID is fetched
 * from NSIMService on each call. The singleton keeps its context and listener list until clean()
 * drops it.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.nest.NSIMService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Function:用户设置项偏好设置
 */
public class PerfileUtil {
    /**
     * Shared singleton: getInstance fills it on the first call and clean() empties it, so the next
     * getInstance builds a fresh instance with an empty listener list.
     */
    private static PerfileUtil perfileUtil = null;
    /**
     * Only the context passed when the instance is created is kept; contexts passed to later
     * getInstance calls are ignored.
     */
    private Context mContext;
    /**
     * The get overloads append listeners and nothing removes them, so a listener passed to several
     * get calls is notified once per registration.
     */
    private List<OnChangeListener> listeners = new ArrayList<OnChangeListener>();

    public interface OnChangeListener {
        public void onChange(Object value);

        public String getKey();
    }

    /**
     * Property names used as keys with get and set.
     */
    public class ProfileKey {
        public static final String BG = "bg";
        public static final String MAINADPERSENT = "percentArea";
        public static final String LOGO = "logo";
        public static final String MAINURL = "pageUrl";
    }

    private PerfileUtil(Context context) {
        mContext = context;
    }

    public static PerfileUtil getInstance(Context context) {
        if (perfileUtil == null) {
            perfileUtil = new PerfileUtil(context);
        }
        return perfileUtil;
    }

    public void clean() {
        perfileUtil = null;
    }

    /**
     * 根据用户ID和应用key拼出设置文件路径，二者为空时依次退回到用户级或全局设置文件
     */
    private String getFilePath(String userId, String appKey) {
        // The directory is created when missing so that the file creation in loadConfig and
        // saveConfig has a parent.
        String domainPath = FilePathUtil.getAppPath(mContext) + File.separator + "defaultSettings" + File.separator;

        File domainFile = new File(domainPath);
        if (!domainFile.exists()) {
            domainFile.mkdirs();
        }

        // appNull is true when appKey is non-empty, and userNull likewise for userId. With both
        // set the path is setting_<user>_<app>.dat, e.g. "u1" and "k" give setting_u1_k.dat. With
        // only the user it is setting_<user>.dat, and an empty userId always gives setting.dat,
        // even with an app key.
        boolean appNull = !TextUtils.isEmpty(appKey);
        boolean userNull = !TextUtils.isEmpty(userId);
        String filePath = "";
        if (appNull && userNull) {
            filePath = domainPath + "setting_" + userId + "_" + appKey + ".dat";
        } else if (!appNull && userNull) {
            filePath = domainPath + "setting_" + userId + ".dat";
        } else {
            filePath = domainPath + "setting.dat";
        }

        return filePath;
    }

    /**
     * A missing file is created empty first, so a plain read leaves a file behind. Returns empty
     * Properties when that creation fails; a failed load still returns the Properties, possibly
     * empty or partly filled.
     */
    private Properties loadConfig(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return new Properties();
            }
        }
        FileInputStream fin = null;
        Properties config = new Properties();
        try {
            fin = new FileInputStream(file);
            config.load(fin);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // fin is still null here if opening the stream threw, so it is only closed when open.
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    private boolean saveConfig(String filePath, Properties config) {
        File file = new File(filePath);

        // If the file cannot be created, false is returned and nothing is written.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream out = null;
        try {
            // Append is false, so the file is replaced by the given Properties; this is why every
            // setter loads the existing file first and passes back all of its entries.
            out = new FileOutputStream(file, false);
            config.store(out, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * No application key is used, so only the user file and then the global file are searched.
     */
    public Object get(String key, Object defaultValue, OnChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        Object object = getValue(key, NSIMService.getInstance(mContext).getNid(), "");
        return object == null ? defaultValue : object;
    }
    
    
    public void deleteProfile(String applicationKey){
        String key = "";
        if(!TextUtils.isEmpty(applicationKey)){
            key = applicationKey ;
        }
        // An empty key resolves to the user's own settings file, so a null or empty argument
        // deletes the user-level file.
        String agetnFilePath = getFilePath(NSIMService.getInstance(mContext).getNid(), key);
        FileUtil.delete(agetnFilePath); 
    }
    public void deletePortalProfile(String applicationKey){
        String key = "";
        if(!TextUtils.isEmpty(applicationKey)){
            key = applicationKey ;
        }
        // With an empty user ID getFilePath returns the global setting.dat whatever the
        // application key is.
        String agetnFilePath = getFilePath("", key);
        FileUtil.delete(agetnFilePath); 
    }

    public Object get(String key, Object defaultValue, String applicationKey, OnChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        Object object = getValue(key, NSIMService.getInstance(mContext).getNid(), applicationKey);
        return object == null ? defaultValue : object;
    }
    /**
     * The set belongs to a Properties loaded only for this call, so it shows the file at that
     * moment, and changing it does not write back.
     */
    public Set<Object> getAppKeys(String applicationKey) {
        String agetnFilePath = getFilePath(NSIMService.getInstance(mContext).getNid(), applicationKey);
        Properties config = loadConfig(agetnFilePath);
        return config.keySet();
    }
    /*
     * 获取用户设置，依次查找轻应用、用户、全局设置
     */
    private Object getValue(String key, String userId, String applicationKey) {
        Object object = null;

        // An empty key is skipped because getFilePath would send it to the user file, which is
        // read next anyway.
        if (!TextUtils.isEmpty(applicationKey)) {
            object = getLightAppValue(key, userId, applicationKey);
        }

        // A key found at an earlier level hides the same key at later levels; stored values are
        // strings, so an empty string or "null" still counts as found.
        if (object == null) {
            object = getUserValue(key, userId);
            if (object == null) {
                object = getAppValue(key);
            }
        }

        return object;
    }

    private Object getLightAppValue(String key, String userId, String applicationKey) {
        String agetnFilePath = getFilePath(userId, applicationKey);

        Properties config = loadConfig(agetnFilePath);
        return config.get(key);
    }

    private Object getUserValue(String key, String userId) {
        String agetnFilePath = getFilePath(userId, "");

        Properties config = loadConfig(agetnFilePath);
        return config.get(key);
    }

    private Object getAppValue(String key) {
        String agetnFilePath = getFilePath("", "");

        Properties config = loadConfig(agetnFilePath);
        return config.get(key);
    }

    /**
     * Writes to the user-level file. Example: set("bg", 3) stores "3", and a later get returns the
     * String "3", not an Integer.
     */
    public void set(String key, Object value) {
        Properties selectAgent = loadConfig(getFilePath(NSIMService.getInstance(mContext).getNid(), ""));

        selectAgent.setProperty(key, String.valueOf(value));
        boolean isSaveSucess = saveConfig(getFilePath(NSIMService.getInstance(mContext).getNid(), ""), selectAgent);
        // Listeners receive the original value object, only after a successful save and only when
        // the key equals their getKey().
        if (isSaveSucess && !listeners.isEmpty()) {
            for (OnChangeListener listener : listeners) {
                if (key.equals(listener.getKey())) {
                    listener.onChange(value);
                }
            }
        }
    }
    /**
     * Same flow as set, but against the global file shared by all users.
     */
    public void setProtalInfo(String key, Object value) {
        Properties selectAgent = loadConfig(getFilePath("", ""));

        selectAgent.setProperty(key, String.valueOf(value));
        boolean isSaveSucess = saveConfig(getFilePath("", ""), selectAgent);
        if (isSaveSucess && !listeners.isEmpty()) {
            for (OnChangeListener listener : listeners) {
                if (key.equals(listener.getKey())) {
                    listener.onChange(value);
                }
            }
        }
    }
    

    /**
     * Targets the user-plus-app file; with an empty app key this is the user file, and with an
     * empty user ID it is the global file.
     */
    public void set(String key, Object value, String applicationKey) {
        Properties selectApp = loadConfig(getFilePath(NSIMService.getInstance(mContext).getNid(), applicationKey));

        selectApp.setProperty(key, String.valueOf(value));
        boolean isSaveSucess = saveConfig(getFilePath(NSIMService.getInstance(mContext).getNid(), applicationKey),
                selectApp);
        if (isSaveSucess && !listeners.isEmpty()) {
            for (OnChangeListener listener : listeners) {
                if (key.equals(listener.getKey())) {
                    listener.onChange(value);
                }
            }
        }
    }

}
