/*
 * Orders FileBean entries with folders ahead of files, then newest first, because fileBean2's
 * getTime2 is compared to fileBean1's. An exception while checking a file's type is printed, and
 * the pair falls through to the time comparison.
 */
package com.alritro.nest.document.utils;

import com.alritro.nest.document.bean.FileBean;

import java.util.Comparator;

/**
 * {@link FileBean} time sorter
 */
public class FileBeanListTimeSorter implements Comparator<FileBean> {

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
		return fileBean2.getTime2().compareTo(fileBean1.getTime2());
	}


}
