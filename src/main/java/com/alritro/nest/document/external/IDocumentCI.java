package com.alritro.nest.document.external;

import android.content.Context;
import android.os.Handler;

import com.alritro.model.User;
import com.alritro.nest.document.bean.FileBean;

import java.util.List;

/**
 * 
 * 文档外部接口.
 *
 */
public interface IDocumentCI {

	/**
	 * 查询文档信息
	 *
	 * @param context
	 *            context
	 * @param handler
	 *            handler
	 * @param start
	 *            start
	 * @param offset
	 *            offset
	 * @param filerId
	 *            filerId
	 */
	void findFilerRelation(Context context, Handler handler, int start, int offset, String filerId);

	/**
	 *
	 * 创建新文件夹.
	 * 
	 * <p>
	 * 创建新文件夹，指定该文件夹在某个文件夹下面.
	 * 
	 *
	 * @param context
	 * @param handler
	 * @param filerName
	 * @param parentFilerId
	 *
	 */
	public void createNewFolder(Context context, Handler handler, String filerName, String parentFilerId);

	/**
	 *
	 * 保存文件信息
	 *
	 * @param context
	 * @param handler
	 * @param filerRelation
	 * @param syncToken
	 *
	 */
	public void saveFilerRelation(Context context, Handler handler, FileBean filerRelation, String syncToken);

	/**
	 *
	 * 修改文件夹名.
	 * 
	 * <p>
	 * 修改文件夹在个人云盘里面的名字.
	 * 
	 *
	 * @param context
	 * @param handler
	 * @param filerId
	 * @param filerName
	 *
	 */
	public void renameFiler(Context context, Handler handler, String filerId, String filerName);

	/**
	 *
	 * 修改filerRelation.
	 * 
	 * <p>
	 * 修改与文件夹(文件)的关联关系.
	 * 
	 *
	 * @param context
	 * @param handler
	 * @param filerRelationId
	 * @param filerRelationName
	 *
	 */
	public void renameFilerRelation(Context context, Handler handler, String filerRelationId,
			String filerRelationName);

	/**
	 *
	 * 移动多个filerRelation到目标文件夹.
	 * 
	 *
	 * @param context
	 * @param handler
	 * @param filerReList
	 * @param destinationFilerId
	 *
	 */
	public void moveFilerRelation(Context context, Handler handler, List<FileBean> filerReList, String destinationFilerId);

	/**
	 *
	 * 删除多个filerRelation.
	 * 
	 * <p>
	 * 删除与文件夹(文件)的关联关系.
	 * 
	 *
	 * @param context
	 * @param handler
	 * @param filerReList
	 *
	 */
	public void delFilerRelation(Context context, Handler handler, List<FileBean> filerReList);

	/**
	 *
	 * 文件排序查询.
	 * 
	 *
	 * @param offset
	 * @param limit
	 * @param filerType
	 *            查询文档类型
	 * @param sort
	 *            查询结果排序方式
	 *
	 */
	public void getFileRelationBySort(Context context, Handler handler, int offset, int limit, String filerType,
			String sort);

	/**
	 * 
	 * 保存到个人云盘.
	 * 
	 *
	 * @param handler
	 * @param fileBeanList
	 * @param destinationFilerId
	 *
	 */
	public void saveMyFiler(Context context, Handler handler, List<FileBean> fileBeanList, String destinationFilerId);

	/**
	 *
	 * 分享至联系人.
	 * 
	 * <p>
	 * 将filer分享至联系人.
	 * 
	 *
	 * @param handler
	 * @param fileBeanList
	 * @param contacts
	 *
	 */
	public void createShareFiler(Context context, Handler handler, List<FileBean> fileBeanList, List<User> contacts);

	/**
	 *
	 * 共享文件查询.
	 * 
	 *
	 * @param handler
	 * @param offset
	 * @param limit
	 *
	 */
	public void getShareFilerRelation(Context context, Handler handler, int offset, int limit);

	/**
	 * 
	 * 获取文件夹(包括 公共文件夹 共享文件夹)以及该文件夹下的文件（夹）.
	 * 
	 * <p>
	 * 传入文件夹的filerId查询该文件夹和该文件夹下的子文件及子文件夹.
	 * 
	 *
	 * @param handler
	 * @param filerId
	 * @param offset
	 * @param limit
	 *
	 */
	public void getFilerAndRelationByFilerId(Context context, Handler handler, String filerId, int offset, int limit);

	/**
	 * 
	 * 获取公共文件同列表.
	 * 
	 * @param handler
	 * @param filerType
	 * @param offset
	 * @param limit
	 *
	 */
	public void getPubFilerRelation(Context context, Handler handler, String filerType, int offset, int limit);

	/**
	 * 获取单个文件详细信息.
	 * 
	 *
	 * @param handler
	 * @param id
	 *
	 */
	public void getFilerRelationById(Context context, Handler handler, String id);

	/**
	 * 打开文档下载浏览页面.
	 * 
	 *
	 * @param context
	 * @param tag
	 * @param filerId
	 * @param title
	 * 
	 */
	public void startDocumentDownloadSingleActivity(Context context, String tag, String filerId, String title);

	/**
	 * 打开个人云盘
	 * 
	 * @param fragmetResultCode
	 * @param title
	 */
	public void openDocumentActivity(Context context, int fragmetResultCode, String title);

}
