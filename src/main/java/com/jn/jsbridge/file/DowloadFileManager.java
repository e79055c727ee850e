/*
 * Keeps a cache of downloaded web resources under the app's "cache" directory. A lookup tries
 * three levels in order: an in-memory URL-to-file map, then a database of CacheFile rows, and
 * otherwise it hands the URL to LightExecutorService to download. remove moves a finished file
 * into a per-host subfolder, records it in the database and adds it to the map. A background task
 * deletes files by age when external storage is low. Callers share one instance, built from the
 * context of the first getIntance call.
 */
package com.jn.jsbridge.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.util.NSMeapFileInfoUtils;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 文件缓存管理器
 */
public class DowloadFileManager
{
	private Context mContext;
	private String path;
	private LightExecutorService executors;
	AsyncTask mAsyncTask;
	private DowloadCacheDatabase db;
	/**
	 * This is the first lookup level, filled only by remove. An entry whose file has since been
	 * deleted is skipped at lookup.
	 */
	private LinkedHashMap<String, File> mFileMap = new LinkedHashMap<String, File>();
	/**
	 * 1024 * 1024 * 20 = 20,971,520 bytes.
	 */
	private long mSize = 1024 * 1024 * 20; //默认缓存大小
	/**
	 * Age limit in days for getLastModifyTime and clearCachFile.
	 */
	private int longDay = 7;//默认缓存7天
	/**
	 * A comma list that isCacheViald matches by plain string containment.
	 */
	private String cacheType = "js,html,css,htm,png,jpg,jpeg";//默认可缓存的文件类型
	
	private static DowloadFileManager dowloadFileManager;
	public void setCacheDay(int longDay){
		this.longDay = longDay;
	}
	public void setCacheType(String cacheType){
		this.cacheType = cacheType;
	}
	/**
	 * 初始化网络加载中间缓存目录
	 */
	private DowloadFileManager(Context context)
	{
		mContext = context;
		path = FilePathUtil.getAppPath(context) + File.separator + "cache";
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}

		// The executor is given the same cache path as this manager.
		executors = LightExecutorService.getInstance(context, path);
		db = new DowloadCacheDatabase(context); 
	}

	public static DowloadFileManager getIntance(Context context)
	{
		// The lock makes concurrent first calls build one instance. Later calls ignore their
		// context argument.
		synchronized (DowloadFileManager.class)
		{
			if (dowloadFileManager == null)
			{
				dowloadFileManager = new DowloadFileManager(context);
			}
		}
		return dowloadFileManager;

	}

	/**
	 * 获取本地缓存文件，不存在时提交下载
	 */
	public File findLocalCacheFile(String resUrl)
	{
		
		// 本地内存缓存是否存在
		File file = null;
		NSMeapLogger.e("---资源地址-----" + resUrl);
		if (mFileMap.containsKey(resUrl) && mFileMap.get(resUrl) != null && mFileMap.get(resUrl).exists())
		{
			NSMeapLogger.e("- 内存级别缓存中存在-----" + resUrl);
			return mFileMap.get(resUrl);
		}else if (hasLocalFile(resUrl))//sql数据库是否存在
		{
			// Both calls query the database. findLocalFile also refreshes the file's modified
			// time, so files that are read often survive age-based cleanup.
			return file = findLocalFile(resUrl);
		} else
		{
			//下载资源
			NSMeapLogger.e("---资源地址-----" + resUrl);
			// The caller gets null on this call. A later call finds the file once remove has
			// recorded it.
			executors.submit(resUrl);
			
		}
		return file;
	}
	
	/**
	 * 判断是否是可以缓存的文件
	 */
	public boolean isCacheViald(String resUrl){
		String ext = FileTypeUtils.FileTypeUtil.getSuffixFromUrl(resUrl);
		return cacheType.contains(ext);
	}
	
	/**
	 * 转移缓存文件 
	 */
	public void remove(String url, String filePath)
	{
		// This host is used as the folder name when the URL is malformed.
		String host = "defaut";
		try
		{
			URL myredirect = new URL(url);
			host = myredirect.getHost();
		} catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}
		File file = new File(path + File.separator + host, NSMeapFileUtil.getFileName(filePath));
		if (!file.getParentFile().exists())
		{
			file.getParentFile().mkdirs();
		}

		File sourceFile = new File(filePath);
		NSMeapFileUtil.copyFile(sourceFile, file);
		CacheFile cacheFile = new CacheFile();
		cacheFile.setFileName(file.getAbsolutePath());
		cacheFile.setUrl(url);
		cacheFile.setTime(System.currentTimeMillis());
		db.insertOrUpdate(cacheFile);
		// Touching the file makes age-based cleanup measure from the moment it was cached.
		file.setLastModified(System.currentTimeMillis());
		mFileMap.put(url, file);
		//删除原始文件
		sourceFile.delete();
	}

	/**
	 * 当前资源数据库是否存在缓存
	 */
	private boolean hasLocalFile(String url)
	{

		// Returns true only when a row exists and its file is still on disk.
		CacheFile cacheFile = db.getCacheFile(url);
		if (cacheFile != null)
		{
			File file = new File(cacheFile.getFileName());
			NSMeapLogger.e("- 文件缓存缓存中存在-----" + file.getPath());
			if (file != null && file.exists())
			{
				NSMeapLogger.e("- 文件缓存缓存中存在-----" + url);
				return true;
			} else
			{

				return false;
			}
		}
		return false;
	}

	/**
	 * 当前资源数据库缓存文件
	 */
	private File findLocalFile(String url)
	{
		CacheFile cacheFile = db.getCacheFile(url);
		if (cacheFile != null)
		{
			File file = new File(cacheFile.getFileName());
			NSMeapLogger.e("- 文件缓存缓存中存在-----" + file.getPath());
			if (file != null && file.exists())
			{
				NSMeapLogger.e("- 文件缓存缓存中存在-----" + url);
				file.setLastModified(System.currentTimeMillis());
				return file;
			} else
			{

				return null;
			}
		}
		return null;
	}

	//管理缓存文件 
	private void managerCacheFile()
	{
		mAsyncTask = new AsyncTask()
		{

			/**
			 * 在后台线程中清理缓存
			 */
			@Override
			protected Object doInBackground(Object... params)
			{
				// The size stays 0 when external storage is not mounted, which leads into the
				// low-space branch.
				long sdCardSize = 0;
				String sDcString = Environment.getExternalStorageState();
				if (sDcString.equals(Environment.MEDIA_MOUNTED))
				{
					File pathFile = Environment.getExternalStorageDirectory();
					StatFs statfs = new StatFs(pathFile.getPath());
					// 获取SDCard上BLOCK总数
					long nTotalBlocks = statfs.getBlockCount();
					// 获取SDCard上每个block的SIZE
					long nBlocSize = statfs.getBlockSize();
					// 获取可供程序使用的Block的数量
					long nAvailaBlock = statfs.getAvailableBlocks();
					// 获取剩下的所有Block的数量(包括预留的一般程序无法使用的块)
					long nFreeBlock = statfs.getFreeBlocks();
					// 计算SDCard 总容量大小MB
					long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
					// 计算 SDCard 剩余大小MB
					sdCardSize = nAvailaBlock * nBlocSize / 1024 / 1024;
				}

				// The size is in MB, so this branch runs when 1024 MB or less is available.
				if (sdCardSize <= 1024)//剩余空间不足1G
				{
					//计算应用缓存大小
					File pathFile = new File(path);
					// Any exception in the size check is caught, including the ArithmeticException
					// when sdCardSize is 0, so the age sweep below still runs.
					try
					{
						// 缓存占剩余空间的比例超过0.1时删除老旧缓存文件
						if ((NSMeapFileInfoUtils.getFileSize(pathFile) / 1024 / 1024) / sdCardSize > 0.1)
						{
							List<CacheFile> olds = db.getLastModifyTime(longDay);
							for (CacheFile cacheFile : olds)
							{
								if (cacheFile.getFileName() != null)
								{
									// deleteOnExit only schedules removal for when the VM exits.
									new File(cacheFile.getFileName()).deleteOnExit();
								}
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					clearCachFile(pathFile,longDay);//清理超过longDay天的文件
				}
				//清理数据库
				db.delete();
				return null;
			}
		}.execute();
	}

	/**
	 * Walks the directory recursively and deletes files older than numsDays by last-modified time.
	 * Directories are kept. Returns the number of files deleted, or 0 for null or a non-directory.
	 */
	public int clearCachFile(File file, int numsDays)
	{
		int iFileNum = 0;
		if (file == null || !file.isDirectory())
			return 0;
		try
		{
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				// launch child recursion
				if(files[i].isDirectory()){
					iFileNum=iFileNum+clearCachFile(files[i], numsDays);
				}else{
					//   文件修改时间
					long intStartDate = files[i].lastModified();
					// Using 24L keeps the arithmetic in long. For example, 7 days = 604,800,000 ms
					// before now.
					if (intStartDate < System.currentTimeMillis() - numsDays * 24L * 60 * 60 * 1000)
					{         //递归清理所有cache,文件距离上次修改时间超过numsDays天时删除此文件
						if (files[i].delete())
						{
							iFileNum++;
						}
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return iFileNum;

	}

}
