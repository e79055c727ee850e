/*
 * Turns DataBean response trees from the document service into FileBean objects for list screens,
 * plus one single-file reader and one name-check summary. Each list method walks one or two child
 * lists by path and builds a fresh FileBean per entry, using empty-string or zero defaults for
 * missing keys. It then sets an icon and the folder and user flags according to the kind of list.
 * A creation Date is stored raw with setTime2 and also turned into a display string through
 * DocumentUtils.getDuringTime2. Methods share no state, and each call builds and returns new
 * objects.
 */
package com.alritro.nest.document.net.json;

import android.content.Context;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.NSIMService;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.park.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文件列表解析类
 *
 */
public class DocumentListJson {
	
	/**
	 * Parses a folder listing into one list: first the entries under filerList.Filer become folder
	 * beans, then the entries under fileRelationList.FilerRelation become file beans.
	 */
	public static List<FileBean> getList(Context context, DataBean dataBean){
		List<FileBean> list = new ArrayList<FileBean>();
		// A null response is only logged, so the caller gets an empty list rather than null.
		if(dataBean == null){
			NSMeapLogger.i("dataBean is null.");
		}else{
			/***************************************************      文件夹      ********************************************************/

			List<DataBean> dataBeanList = dataBean.getListDataBean("filerList.Filer");
			// size() is called on the result directly, so the code relies on getListDataBean
			// returning a list rather than null when the path is absent.
			NSMeapLogger.i("dataBeanList.size() :: "+dataBeanList.size());
			for(int i = 0;i < dataBeanList.size();i++){
				DataBean mDataBean = dataBeanList.get(i);
				FileBean fileBean = new FileBean();
				// Each field starts as an empty string, so a bean never receives null for a key
				// the server left out.
				String id = "",name = "",type = "",parentId = "",description = "";
				if(mDataBean.getEndpointValue("id") != null){
					// Values are cast straight to String outside any try block, so a non-String
					// value throws ClassCastException and aborts the whole parse.
					id = (String) mDataBean.getEndpointValue("id");
				}
				if(mDataBean.getEndpointValue("name") != null){
					name = (String) mDataBean.getEndpointValue("name");
				}
				if(mDataBean.getEndpointValue("type") != null){
					type = (String) mDataBean.getEndpointValue("type");
				}
				if(mDataBean.getEndpointValue("parentId") != null){
					parentId = (String) mDataBean.getEndpointValue("parentId");
				}
				if(mDataBean.getEndpointValue("description") != null){
					description = (String) mDataBean.getEndpointValue("description");
				}
				fileBean.setId(id);
				fileBean.setName(name);
				fileBean.setType(type);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				// Folders get the fixed folder icon whatever their name, unlike files, whose icon
				// is derived from the name.
				fileBean.setIcon(R.mipmap.icon_document_type_folder);
				fileBean.setIsFolder(true);
				// Because the folder loop runs first, all folders come before files in the
				// returned list.
				list.add(fileBean);
			}
			/***************************************************      文件      ********************************************************/
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.FilerRelation");
			NSMeapLogger.i("dataBeanList2.size() :: "+dataBeanList2.size());
			for(int i = 0;i < dataBeanList2.size();i++){
				DataBean mDataBean2 = dataBeanList2.get(i);
				FileBean fileBean = new FileBean();
				// Files carry more fields than folders: fileType, the two tokens and a formatted
				// time in addition to id, name, parentId and description.
				String id2 = "",name2 = "",fileType2 = "",parentId2 = "",description2 = "",fileToken2 = "",pdfToken2 = "",time2 = "";
				long size2 = 0;
				if(mDataBean2.getEndpointValue("id") != null){
					id2 = (String) mDataBean2.getEndpointValue("id");
				}
				if(mDataBean2.getEndpointValue("name") != null){
					name2 = (String) mDataBean2.getEndpointValue("name");
				}
				if(mDataBean2.getEndpointValue("size") != null){
					try{
						// A numeric string such as "2048" gives 2048; something like "12.5", an
						// empty string or a non-String value throws inside the try and leaves size
						// at 0.
						size2 = Long.parseLong(((String)mDataBean2.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean2.getEndpointValue("fileType") != null){
					fileType2 = (String) mDataBean2.getEndpointValue("fileType");
				}
				if(mDataBean2.getEndpointValue("parentId") != null){
					parentId2 = (String) mDataBean2.getEndpointValue("parentId");
				}
				if(mDataBean2.getEndpointValue("description") != null){
					description2 = (String) mDataBean2.getEndpointValue("description");
				}
				if(mDataBean2.getEndpointValue("fileToken") != null){
					fileToken2 = (String) mDataBean2.getEndpointValue("fileToken");
				}
				if(mDataBean2.getEndpointValue("pdfToken") != null){
					pdfToken2 = (String) mDataBean2.getEndpointValue("pdfToken");
				}
				if(mDataBean2.getEndpointValue("createTime") != null){
					// The raw Date is stored first because the next line reads it back through
					// getTime2 to build the display text.
					Date createTime = (Date) mDataBean2.getEndpointValue("createTime");
					fileBean.setTime2(createTime);
					// When createTime is missing, time2 stays "" and setTime2 is never called for
					// this bean.
					time2 = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id2);
				fileBean.setName(name2);
				// The icon is chosen from the file name by DocumentUtils.getFileIcon, so a renamed
				// extension changes the icon shown.
				fileBean.setIcon(DocumentUtils.getFileIcon(context,name2));
				fileBean.setSize(size2);
				fileBean.setFileType(fileType2);
				fileBean.setParentId(parentId2);
				fileBean.setDescription(description2);
				fileBean.setFileToken(fileToken2);
				fileBean.setPdfToken(pdfToken2);
				fileBean.setTime(time2);
				
				// isFolder false separates these entries from the folder beans added earlier in
				// the same list.
				fileBean.setIsFolder(false);
				list.add(fileBean);
			}
		}
		return list;
	}
	
	/**
	 * Builds one bean per user under userList.user, for a first-level list of the people files are
	 * shared with; no file fields are filled in.
	 */
	public static List<FileBean> getListOfShare(Context context, DataBean dataBean){
		List<FileBean> list = new ArrayList<FileBean>();
		// A null response is only logged and yields an empty list.
		if(dataBean == null){
			NSMeapLogger.i("dataBean is null.");
		}else{
			/***************************************************      用户      ********************************************************/

			List<DataBean> userList = dataBean.getListDataBean("userList.user");
			NSMeapLogger.i("userList.size() :: "+userList.size());
			// These locals live outside the loop, but each setter runs only when its key is
			// present, so a value from one user is never copied onto the next user's bean.
			String userName = "",userId = "",userPhoto = "";
			for(int i = 0;i < userList.size();i++){
				DataBean mUserList = userList.get(i);
				FileBean userBean = new FileBean();
				if(mUserList.getEndpointValue("userName") != null){
					userName = (String) mUserList.getEndpointValue("userName");
					userBean.setUserName(userName);
				}
				if(mUserList.getEndpointValue("userId") != null){
					userId = (String) mUserList.getEndpointValue("userId");
					userBean.setUserId(userId);
				}
				if(mUserList.getEndpointValue("userPhoto") != null){
					userPhoto = (String) mUserList.getEndpointValue("userPhoto");
					userBean.setMinUserHead(userPhoto);
				}
				// User entries get icon 0 and are flagged as both folder and user, so they appear
				// as containers that can be opened.
				userBean.setIcon(0);
				userBean.setIsFolder(true);
				userBean.setIsUser(true);
				list.add(userBean);
			}
		}
		return list;
	}
	
	/**
	 * Reads the shareList node and returns the files under fileRelationList.fileRelation followed
	 * by those under myShareList.fileRelation, each tagged with its sharer's id, name and photo.
	 */
	public static List<FileBean> getListOfShareByUserId(Context context, DataBean dataBean){
		List<FileBean> list = new ArrayList<FileBean>();
		// Both a null response and a response without shareList give an empty list; the second
		// check keeps getDataBean on the next line from returning null.
		if(dataBean == null || null==dataBean.getDataBean("shareList")){
			NSMeapLogger.i("dataBean is null.");
		}else{
			DataBean dataBean2 = dataBean.getDataBean("shareList");
			/***************************************************      文件      ********************************************************/
			List<DataBean> dataBeanList = dataBean2.getListDataBean("filerList.filer");
			NSMeapLogger.i("filerList.size() :: "+dataBeanList.size());
			List<DataBean> dataBeanList2 = dataBean2.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("fileRelationList.size() :: "+dataBeanList2.size());
			for(int i = 0;i < dataBeanList2.size();i++){
				DataBean mDataBean2 = dataBeanList2.get(i);
				FileBean fileBean = new FileBean();
				// The user fields are set on the bean as soon as they are read, while the file
				// fields are collected first and set together below.
				String id2 = "",name2 = "",fileToken2 = "",pdfToken2 = "",time2 = "",userId2 = "",userName2 = "",userPhoto2 = "";
				long size2 = 0;
				if(mDataBean2.getEndpointValue("userId") != null){
					userId2 = (String) mDataBean2.getEndpointValue("userId");
					fileBean.setUserId(userId2);
				}
				if(mDataBean2.getEndpointValue("userName") != null){
					userName2 = (String) mDataBean2.getEndpointValue("userName");
					fileBean.setUserName(userName2);
				}
				if(mDataBean2.getEndpointValue("userPhoto") != null){
					userPhoto2 = (String) mDataBean2.getEndpointValue("userPhoto");
					fileBean.setMinUserHead(userPhoto2);
				}
				if(mDataBean2.getEndpointValue("id") != null){
					id2 = (String) mDataBean2.getEndpointValue("id");
				}
				if(mDataBean2.getEndpointValue("name") != null){
					name2 = (String) mDataBean2.getEndpointValue("name");
				}
				if(mDataBean2.getEndpointValue("size") != null){
					try{
						// As in the other parsers, a size that is missing or not a whole number
						// leaves size2 at 0.
						size2 = Long.parseLong(((String)mDataBean2.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean2.getEndpointValue("fileToken") != null){
					fileToken2 = (String) mDataBean2.getEndpointValue("fileToken");
				}
				if(mDataBean2.getEndpointValue("pdfToken") != null){
					pdfToken2 = (String) mDataBean2.getEndpointValue("pdfToken");
				}
				if(mDataBean2.getEndpointValue("createTime") != null){
					Date createTime = (Date) mDataBean2.getEndpointValue("createTime");
					fileBean.setTime2(createTime);
					// The display time is derived from the Date just stored on the bean, so the
					// two always describe the same moment.
					time2 = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id2);
				fileBean.setName(name2);
				// isUser false marks these as file rows, in contrast to the user rows built by
				// getListOfShare.
				fileBean.setIsUser(false);
				// Shared lists take their icon from getFileIconShare rather than getFileIcon,
				// still keyed on the file name.
				fileBean.setIcon(DocumentUtils.getFileIconShare(context,name2));
				fileBean.setSize(size2);
				fileBean.setFileToken(fileToken2);
				fileBean.setPdfToken(pdfToken2);
				fileBean.setTime(time2);

				list.add(fileBean);
			}
			
			/***************************************************      我的分享      ********************************************************/
			List<DataBean> myShareList = dataBean2.getListDataBean("myShareList.fileRelation");
			NSMeapLogger.i("myShareList.size() :: "+myShareList.size());
			for(int i = 0;i < myShareList.size();i++){
				DataBean mDataBean3 = myShareList.get(i);
				FileBean fileBean3 = new FileBean();
				String id3 = "",name3 = "",fileToken3 = "",pdfToken3 = "",time3 = "",userId3 = "",userName3 = "",userPhoto3 = "";
				long size3 = 0;
				// The same sharer fields are read here as in the first loop; each bean keeps the
				// values from its own entry.
				if(mDataBean3.getEndpointValue("userId") != null){
					userId3 = (String) mDataBean3.getEndpointValue("userId");
					fileBean3.setUserId(userId3);
				}
				if(mDataBean3.getEndpointValue("userName") != null){
					userName3 = (String) mDataBean3.getEndpointValue("userName");
					fileBean3.setUserName(userName3);
				}
				if(mDataBean3.getEndpointValue("userPhoto") != null){
					userPhoto3 = (String) mDataBean3.getEndpointValue("userPhoto");
					fileBean3.setMinUserHead(userPhoto3);
				}
				if(mDataBean3.getEndpointValue("id") != null){
					id3 = (String) mDataBean3.getEndpointValue("id");
				}
				if(mDataBean3.getEndpointValue("name") != null){
					name3 = (String) mDataBean3.getEndpointValue("name");
				}
				if(mDataBean3.getEndpointValue("size") != null){
					try{
						size3 = Long.parseLong(((String)mDataBean3.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean3.getEndpointValue("fileToken") != null){
					fileToken3 = (String) mDataBean3.getEndpointValue("fileToken");
				}
				if(mDataBean3.getEndpointValue("pdfToken") != null){
					pdfToken3 = (String) mDataBean3.getEndpointValue("pdfToken");
				}
				if(mDataBean3.getEndpointValue("createTime") != null){
					Date createTime3 = (Date) mDataBean3.getEndpointValue("createTime");
					fileBean3.setTime2(createTime3);
					time3 = DocumentUtils.getDuringTime2(context,fileBean3.getTime2());
				}
				fileBean3.setId(id3);
				fileBean3.setName(name3);
				fileBean3.setIsUser(false);
				fileBean3.setIcon(DocumentUtils.getFileIconShare(context,name3));
				fileBean3.setSize(size3);
				fileBean3.setFileToken(fileToken3);
				fileBean3.setPdfToken(pdfToken3);
				fileBean3.setTime(time3);

				list.add(fileBean3);
			}
		}
		return list;
	}
	
	/**
	 * Same two-list parse as getListOfShareByUserId, but the avatar on each bean is replaced so
	 * that received files show the other user's photo and my shares show the current user's photo,
	 * for a conversation-style view.
	 */
	public static List<FileBean> getConversationOfShareByUserId(Context context, DataBean dataBean, FileBean userBean){
		// userBean is dereferenced before dataBean is checked, so it must be non-null even when
		// the response is empty.
		String minHeadURL = userBean.getMinUserHead();	//好友头像
		String myMinHeadURL = "";	//自己的头像
		// The current user's photo comes from the local user database, looked up by the id from
		// NSIMService; any exception in this chain is printed and leaves myMinHeadURL as "".
		try {
			myMinHeadURL = UcLibrayDBUtils.getInstance(context).getUser(NSIMService.getInstance(context).getNid())
					.getMinHeadURL();
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<FileBean> list = new ArrayList<FileBean>();
		// The avatar lookups above still run when the response is null or lacks shareList; only
		// the parsing is skipped.
		if(dataBean == null || null==dataBean.getDataBean("shareList")){
			NSMeapLogger.i("dataBean is null.");
		}else{
			DataBean dataBean2 = dataBean.getDataBean("shareList");
			/***************************************************      文件      ********************************************************/
			List<DataBean> dataBeanList = dataBean2.getListDataBean("filerList.filer");
			NSMeapLogger.i("filerList.size() :: "+dataBeanList.size());
			List<DataBean> dataBeanList2 = dataBean2.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("fileRelationList.size() :: "+dataBeanList2.size());
			for(int i = 0;i < dataBeanList2.size();i++){
				DataBean mDataBean2 = dataBeanList2.get(i);
				FileBean fileBean = new FileBean();
				String id2 = "",name2 = "",fileToken2 = "",pdfToken2 = "",time2 = "",userId2 = "",userName2 = "",userPhoto2 = "";
				long size2 = 0;
				if(mDataBean2.getEndpointValue("userId") != null){
					userId2 = (String) mDataBean2.getEndpointValue("userId");
					fileBean.setUserId(userId2);
				}
				if(mDataBean2.getEndpointValue("userName") != null){
					userName2 = (String) mDataBean2.getEndpointValue("userName");
					fileBean.setUserName(userName2);
				}
				if(mDataBean2.getEndpointValue("userPhoto") != null){
					userPhoto2 = (String) mDataBean2.getEndpointValue("userPhoto");
					// This per-entry photo is set first but overwritten below by minHeadURL, so
					// the server's userPhoto never survives on these beans.
					fileBean.setMinUserHead(userPhoto2);
				}
				if(mDataBean2.getEndpointValue("id") != null){
					id2 = (String) mDataBean2.getEndpointValue("id");
				}
				if(mDataBean2.getEndpointValue("name") != null){
					name2 = (String) mDataBean2.getEndpointValue("name");
				}
				if(mDataBean2.getEndpointValue("size") != null){
					try{
						size2 = Long.parseLong(((String)mDataBean2.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean2.getEndpointValue("fileToken") != null){
					fileToken2 = (String) mDataBean2.getEndpointValue("fileToken");
				}
				if(mDataBean2.getEndpointValue("pdfToken") != null){
					pdfToken2 = (String) mDataBean2.getEndpointValue("pdfToken");
				}
				if(mDataBean2.getEndpointValue("createTime") != null){
					Date createTime = (Date) mDataBean2.getEndpointValue("createTime");
					fileBean.setTime2(createTime);
					time2 = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id2);
				fileBean.setName(name2);
				// Setting minHeadURL after the per-entry photo makes the friend's avatar win for
				// every received file, even when it is null.
				fileBean.setMinUserHead(minHeadURL);
				fileBean.setIsUser(false);
				fileBean.setIcon(DocumentUtils.getFileIconShare(context,name2));
				fileBean.setSize(size2);
				fileBean.setFileToken(fileToken2);
				fileBean.setPdfToken(pdfToken2);
				fileBean.setTime(time2);

				list.add(fileBean);
			}
			
			/***************************************************      我的分享      ********************************************************/
			List<DataBean> myShareList = dataBean2.getListDataBean("myShareList.fileRelation");
			NSMeapLogger.i("myShareList.size() :: "+myShareList.size());
			for(int i = 0;i < myShareList.size();i++){
				DataBean mDataBean3 = myShareList.get(i);
				FileBean fileBean3 = new FileBean();
				String id3 = "",name3 = "",fileToken3 = "",pdfToken3 = "",time3 = "",userId3 = "",userName3 = "",userPhoto3 = "";
				long size3 = 0;
				if(mDataBean3.getEndpointValue("userId") != null){
					userId3 = (String) mDataBean3.getEndpointValue("userId");
					fileBean3.setUserId(userId3);
				}
				if(mDataBean3.getEndpointValue("userName") != null){
					userName3 = (String) mDataBean3.getEndpointValue("userName");
					fileBean3.setUserName(userName3);
				}
				if(mDataBean3.getEndpointValue("userPhoto") != null){
					userPhoto3 = (String) mDataBean3.getEndpointValue("userPhoto");
					// Overwritten below by myMinHeadURL, in the same way as in the first loop.
					fileBean3.setMinUserHead(userPhoto3);
				}
				if(mDataBean3.getEndpointValue("id") != null){
					id3 = (String) mDataBean3.getEndpointValue("id");
				}
				if(mDataBean3.getEndpointValue("name") != null){
					name3 = (String) mDataBean3.getEndpointValue("name");
				}
				if(mDataBean3.getEndpointValue("size") != null){
					try{
						size3 = Long.parseLong(((String)mDataBean3.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean3.getEndpointValue("fileToken") != null){
					fileToken3 = (String) mDataBean3.getEndpointValue("fileToken");
				}
				if(mDataBean3.getEndpointValue("pdfToken") != null){
					pdfToken3 = (String) mDataBean3.getEndpointValue("pdfToken");
				}
				if(mDataBean3.getEndpointValue("createTime") != null){
					Date createTime3 = (Date) mDataBean3.getEndpointValue("createTime");
					fileBean3.setTime2(createTime3);
					time3 = DocumentUtils.getDuringTime2(context,fileBean3.getTime2());
				}
				fileBean3.setId(id3);
				fileBean3.setName(name3);
				// My shared files show the current user's avatar, which is "" if the database
				// lookup failed above.
				fileBean3.setMinUserHead(myMinHeadURL);
				fileBean3.setIsUser(false);
				fileBean3.setIcon(DocumentUtils.getFileIconShare(context,name3));
				fileBean3.setSize(size3);
				fileBean3.setFileToken(fileToken3);
				fileBean3.setPdfToken(pdfToken3);
				fileBean3.setTime(time3);

				list.add(fileBean3);
			}
		}
		return list;
	}
	
	/**
	 * 查询 list条件是filerId
	 */
	public static List<FileBean> getListOfShareByFilerId(Context context, DataBean dataBean){
		// Same folder-then-file parse as getList, but every path starts with list., and each bean
		// is also marked isUser false.
		List<FileBean> list = new ArrayList<FileBean>();
		if(dataBean == null){
			NSMeapLogger.i("dataBean is null.");
		}else{
			/***************************************************      文件夹      ********************************************************/

			List<DataBean> dataBeanList = dataBean.getListDataBean("list.filerList.Filer");
			NSMeapLogger.i("dataBeanList.size() :: "+dataBeanList.size());
			for(int i = 0;i < dataBeanList.size();i++){
				DataBean mDataBean = dataBeanList.get(i);
				FileBean fileBean = new FileBean();
				String id = "",name = "",type = "",parentId = "",description = "";
				if(mDataBean.getEndpointValue("id") != null){
					id = (String) mDataBean.getEndpointValue("id");
				}
				if(mDataBean.getEndpointValue("name") != null){
					name = (String) mDataBean.getEndpointValue("name");
				}
				if(mDataBean.getEndpointValue("type") != null){
					type = (String) mDataBean.getEndpointValue("type");
				}
				if(mDataBean.getEndpointValue("parentId") != null){
					parentId = (String) mDataBean.getEndpointValue("parentId");
				}
				if(mDataBean.getEndpointValue("description") != null){
					description = (String) mDataBean.getEndpointValue("description");
				}
				fileBean.setId(id);
				fileBean.setName(name);
				fileBean.setIsUser(false);
				fileBean.setType(type);
				fileBean.setParentId(parentId);
				fileBean.setDescription(description);
				// Folders again get the fixed folder icon, and they are added before the files
				// below.
				fileBean.setIcon(R.mipmap.icon_document_type_folder);
				fileBean.setIsFolder(true);
				list.add(fileBean);
			}
			/***************************************************      文件      ********************************************************/
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("list.fileRelationList.FilerRelation");
			NSMeapLogger.i("dataBeanList2.size() :: "+dataBeanList2.size());
			for(int i = 0;i < dataBeanList2.size();i++){
				DataBean mDataBean2 = dataBeanList2.get(i);
				FileBean fileBean = new FileBean();
				String id2 = "",name2 = "",fileType2 = "",parentId2 = "",description2 = "",fileToken2 = "",pdfToken2 = "",time2 = "";
				long size2 = 0;
				if(mDataBean2.getEndpointValue("id") != null){
					id2 = (String) mDataBean2.getEndpointValue("id");
				}
				if(mDataBean2.getEndpointValue("name") != null){
					name2 = (String) mDataBean2.getEndpointValue("name");
				}
				if(mDataBean2.getEndpointValue("size") != null){
					try{
						// Size parsing matches getList: a failed parse is printed and leaves 0.
						size2 = Long.parseLong(((String)mDataBean2.getEndpointValue("size")));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(mDataBean2.getEndpointValue("fileType") != null){
					fileType2 = (String) mDataBean2.getEndpointValue("fileType");
				}
				if(mDataBean2.getEndpointValue("parentId") != null){
					parentId2 = (String) mDataBean2.getEndpointValue("parentId");
				}
				if(mDataBean2.getEndpointValue("description") != null){
					description2 = (String) mDataBean2.getEndpointValue("description");
				}
				if(mDataBean2.getEndpointValue("fileToken") != null){
					fileToken2 = (String) mDataBean2.getEndpointValue("fileToken");
				}
				if(mDataBean2.getEndpointValue("pdfToken") != null){
					pdfToken2 = (String) mDataBean2.getEndpointValue("pdfToken");
				}
				if(mDataBean2.getEndpointValue("createTime") != null){
					Date createTime = (Date) mDataBean2.getEndpointValue("createTime");
					fileBean.setTime2(createTime);
					time2 = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
				}
				fileBean.setId(id2);
				fileBean.setName(name2);
				fileBean.setIsUser(false);
				// Files here use getFileIcon, as in getList, and not the share variant.
				fileBean.setIcon(DocumentUtils.getFileIcon(context,name2));
				fileBean.setSize(size2);
				fileBean.setFileType(fileType2);
				fileBean.setParentId(parentId2);
				fileBean.setDescription(description2);
				fileBean.setFileToken(fileToken2);
				fileBean.setPdfToken(pdfToken2);
				fileBean.setTime(time2);
				
				// Marks file rows so callers can tell them from the folder rows earlier in the
				// same list.
				fileBean.setIsFolder(false);
				list.add(fileBean);
			}
		}
		return list;
	}
	
	/**
	 * Reads a single file from the FilerRelation node into one bean, with the same field rules as
	 * the file loops above.
	 */
	public static FileBean getFileBean(Context context, DataBean dataBean){
		// The bean is created before the checks, so a null response or a missing FilerRelation
		// yields an empty FileBean, never null.
		FileBean fileBean = new FileBean();
		if(dataBean == null || null==dataBean.getDataBean("FilerRelation")){
			NSMeapLogger.i("dataBean is null.");
		}else{
			/***************************************************      文件      ********************************************************/
			DataBean dataBean2 = dataBean.getDataBean("FilerRelation");
			String id2 = "",name2 = "",fileType2 = "",parentId2 = "",description2 = "",fileToken2 = "",pdfToken2 = "",time2 = "";
			long size2 = 0;
			if(dataBean2.getEndpointValue("id") != null){
				id2 = (String) dataBean2.getEndpointValue("id");
			}
			if(dataBean2.getEndpointValue("name") != null){
				name2 = (String) dataBean2.getEndpointValue("name");
			}
			if(dataBean2.getEndpointValue("size") != null){
				try{
					// A size that is missing or not a whole number leaves size2 at 0, as in the
					// list parsers.
					size2 = Long.parseLong(((String)dataBean2.getEndpointValue("size")));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(dataBean2.getEndpointValue("fileType") != null){
				fileType2 = (String) dataBean2.getEndpointValue("fileType");
			}
			if(dataBean2.getEndpointValue("parentId") != null){
				parentId2 = (String) dataBean2.getEndpointValue("parentId");
			}
			if(dataBean2.getEndpointValue("description") != null){
				description2 = (String) dataBean2.getEndpointValue("description");
			}
			if(dataBean2.getEndpointValue("fileToken") != null){
				fileToken2 = (String) dataBean2.getEndpointValue("fileToken");
			}
			if(dataBean2.getEndpointValue("pdfToken") != null){
				pdfToken2 = (String) dataBean2.getEndpointValue("pdfToken");
			}
			if(dataBean2.getEndpointValue("createTime") != null){
				Date createTime = (Date) dataBean2.getEndpointValue("createTime");
				fileBean.setTime2(createTime);
				time2 = DocumentUtils.getDuringTime2(context,fileBean.getTime2());
			}
			// Unlike the list parsers, no icon is set and isUser is left untouched, so those
			// fields keep whatever FileBean starts with.
			fileBean.setId(id2);
			fileBean.setName(name2);
			fileBean.setSize(size2);
			fileBean.setFileType(fileType2);
			fileBean.setParentId(parentId2);
			fileBean.setDescription(description2);
			fileBean.setFileToken(fileToken2);
			fileBean.setPdfToken(pdfToken2);
			fileBean.setTime(time2);
			
			fileBean.setIsFolder(false);
		}
		return fileBean;
	}
	
	
	/**
	 * 检验文件名，返回result为-1的文件名
	 */
	public static String checkFilerRelationByNames(Context context, DataBean dataBean){
		// Collects the names of files whose check result is -1 and returns them as one string; an
		// empty string means nothing was flagged or the response was null.
		String resultCheck = "";
		// Beans are gathered first and scanned in a second pass, so the string is built only after
		// all entries are read.
		List<FileBean> list = new ArrayList<FileBean>();
		if(dataBean == null){
			NSMeapLogger.i("dataBean is null.");
		}else{
			/***************************************************      文件      ********************************************************/
			List<DataBean> dataBeanList2 = dataBean.getListDataBean("fileRelationList.fileRelation");
			NSMeapLogger.i("dataBeanList2.size() :: "+dataBeanList2.size());
			String id = "",name = "";
			int result = 0;
			for(int i = 0;i < dataBeanList2.size();i++){
				DataBean mDataBean2 = dataBeanList2.get(i);
				FileBean fileBean = new FileBean();
				fileBean.setIsFolder(false);
				if(mDataBean2.getEndpointValue("fileToken") != null){
					// The bean id here is taken from fileToken, not from an id key.
					id = (String) mDataBean2.getEndpointValue("fileToken");
					fileBean.setId(id);
				}
				if(mDataBean2.getEndpointValue("name") != null){
					name = (String) mDataBean2.getEndpointValue("name");
					fileBean.setName(name);
				}
				if(mDataBean2.getEndpointValue("result") != null){
					// result is cast to Integer, so the server must send it as a number; a string
					// value throws ClassCastException and ends the method.
					result = (Integer) mDataBean2.getEndpointValue("result");
					fileBean.setResult(result);
				}
				list.add(fileBean);
			}
			if(list.size() > 0){
				// One entry gives just its name when flagged; more entries are joined with the 、
				// separator.
				if(list.size() == 1){
					FileBean bean = list.get(0);
					if(bean.getResult() == -1){
						resultCheck = bean.getName();
					}
				}else{
					for(FileBean bean : list){
						if(bean.getResult() == -1){
							// Each flagged name is prefixed with 、, so flagged names a.txt and
							// b.txt give "、a.txt、b.txt", while unflagged entries add nothing.
							resultCheck += "、" + bean.getName();
						}
					}
				}
			}
		}
		// Returns "" for a null response, an empty list, or a list in which no entry has result
		// -1.
		return resultCheck;
	}
}
