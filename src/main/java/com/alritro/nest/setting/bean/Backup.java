package com.alritro.nest.setting.bean;

import java.io.Serializable;

/**
 * 备份 (UserBackupFile): size in bytes, time as shown, describ the fileInfo JSON
 * ({messageToken, applicationToken}).
 */
public class Backup implements Serializable {
    /**
     * Serializable, so every field must stay serializable; all of them are String or long.
     */
    private String id;
    /**
     * Bytes, not a display string; BackupAdapter formats it.
     */
    private long size;
    private String time;
    private String describ;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescrib() {
        return describ;
    }

    public void setDescrib(String describ) {
        this.describ = describ;
    }
}
