/*
 * Wraps a file to upload, working out its name and MIME type lazily and caching each after first
 * use.
 */
package com.alritro.meap.api.sdk.pojo;

import com.alritro.meap.api.sdk.util.IOUtils;

import java.io.File;
import java.io.Serializable;

/**
 * 文件
 * 
 */
public class FileItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// 文件
	private File file;
	// 文件名称
	private String fileName;
	// 类型
	private String mimeType;
	
	public FileItem(File file) {
		super();
		this.file = file;
	}
	
	public FileItem(String filePath) {
		this(new File(filePath));
	}
	
	public String getFileName() {
		// Stays null, and is retried on each call, while the file does not exist.
		if (fileName == null && file != null && file.exists()) {
			fileName = file.getName();
		}
		return fileName;
	}

	public String getMimeType() {
		if (mimeType == null) {
			// Uses only the file's name, whether or not the file exists.
			mimeType = IOUtils.getMimeType(file.getName());
		}
		return mimeType;
	}
	
	public File getFile() {
		return file;
	}

}
