/*
 * Turns a backup-list response held in a DataBean into Backup objects. Each element under
 * userBackupFiles.UserBackupFile is read for its id, total size, backup time and description. A
 * missing field falls back to an empty string or zero, and the time is formatted as text before it
 * is stored.
 */
package com.alritro.nest.setting.net.json;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.setting.bean.Backup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * json解析类
 * 实现功能：获取用户备份列表JSON解析类
 */
public class BackupJson {
	
	public static List<Backup> getBackupList(DataBean allbackupDataBean){
		List<Backup> backuplist = new ArrayList<Backup>();
		// A null bean gives an empty list, never null, so callers can iterate the result directly.
		if(allbackupDataBean!=null){
			 List<DataBean> dataBeanList = allbackupDataBean.getListDataBean("userBackupFiles.UserBackupFile");
			 NSMeapLogger.i("dataBeanList.size() :: "+dataBeanList.size());
			 for (int i = 0; i < dataBeanList.size(); i++) {
				DataBean itemdatabean = dataBeanList.get(i);
			    //备份id：
				String id = "";
				if(itemdatabean.getEndpointValue("id") != null){
					id = (String)itemdatabean.getEndpointValue("id");
				}
				long size = 0l;
				if(itemdatabean.getEndpointValue("fileTotalSize") != null){
					// The numeric fields must arrive as Long values for these casts to work; the
					// text fields must arrive as String.
					size = (Long)itemdatabean.getEndpointValue("fileTotalSize");
				}
				long time = 0l;
				if(itemdatabean.getEndpointValue("backupTime") != null){
					time = (Long)itemdatabean.getEndpointValue("backupTime");
				}
				String describ = "";
				if(itemdatabean.getEndpointValue("fileInfo") != null){
					describ = (String)itemdatabean.getEndpointValue("fileInfo");
				}
				Backup backup = new Backup();
				backup.setId(id);//id
				backup.setSize(size);//大小
				// format treats the Long as epoch milliseconds in the device's default time zone,
				// so a missing backupTime of 0 becomes the epoch, shown as 1970/01/01 00:00 in
				// UTC.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
				backup.setTime(sdf.format(time));//备份时间
				backup.setDescrib(describ);//备份描述
				backuplist.add(backup);
			}
		}
		return backuplist;
	}
}
