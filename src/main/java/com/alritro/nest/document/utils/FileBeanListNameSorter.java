/*
 * Orders FileBean entries with folders ahead of files, then by name ignoring case. An exception
 * while checking a file's type is printed and skipped, so that pair falls through to the name
 * comparison.
 */
package com.alritro.nest.document.utils;

import com.alritro.nest.document.bean.FileBean;

import java.util.Comparator;

/**
 * 本地列表文件名字排序
 */
public class FileBeanListNameSorter implements Comparator<FileBean> {
	@Override
	public int compare(FileBean fileBean1, FileBean fileBean2) {
		try {
			if (fileBean1.getFile().isDirectory() && fileBean2.getFile().isFile()) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (fileBean2.getFile().isDirectory() && fileBean1.getFile().isFile()) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileBean1.getName().compareToIgnoreCase(fileBean2.getName());
	}
	

}
