/*
 * Accepts every entry that File.isHidden reports as not hidden, for use with listFiles.
 */
package com.alritro.nest.document.utils;

import java.io.File;
import java.io.FileFilter;

/**
 *
 * Filters out hidden files
 */
public class SdcardFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return !pathname.isHidden();
	}

}
