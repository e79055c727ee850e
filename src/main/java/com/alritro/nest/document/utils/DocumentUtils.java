/*
 * Static helpers for the document screens: they format byte counts and dates as display text,
 * split names into base and extension, pick icon resources by matching a name against suffix
 * arrays stored in resources, and rename, create, copy and delete files on disk. No state is kept
 * between calls; each method works only on its arguments. The disk routines share private helpers:
 * rename and createFolder build paths through makePath, copyDir recurses through folders and hands
 * single files to copyFile or copyFileToDir, and both delete overloads share one recursive walk.
 */
package com.alritro.nest.document.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.DataUtil;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.park.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link com.alritro.nest.document} module manipulate file utility class
 */
public class DocumentUtils {

	/**
	 * Folder capacity processing
	 *
	 * @param size file size
	 * @return Folder size string
	 */
	public static String convertStorage(long size) {
		// Binary units, each 1024 times the last; thresholds are tested from largest down, so the
		// first one the size reaches picks the unit.
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			// Above 100 units the decimal is dropped: 157286400 bytes gives "150 MB" while 1572864
			// bytes gives "1.5 MB"; String.format uses the default locale's decimal separator.
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else {
			// Below 1024 the raw count is shown, e.g. 500 gives "500 B"; negative sizes also end
			// up here.
			return String.format("%d B", size);
		}
	}

	/**
	 * Rename file
	 *
	 * @param fileBean
	 * @param newFileName
	 * @return
	 */
	public static boolean rename(FileBean fileBean, String newFileName) {
		// A null argument only logs and returns false. The new name stays in the source's
		// directory, e.g. /sdcard/a/b.txt renamed to "c.txt" becomes /sdcard/a/c.txt.
		if(fileBean != null && newFileName != null) {
			File file = new File(fileBean.getFile().getPath());
			String newFilePath = makePath(getPathFromFilepath(fileBean.getFile().getPath()), newFileName);
			file.isFile();
			try {
				File newFile = new File(newFilePath);
				// renameTo reports failure by returning false; only a SecurityException is caught
				// below.
				return file.renameTo(newFile);
			} catch (SecurityException se) {
				NSMeapLogger.e("Fail to rename file," + se.toString());
				se.printStackTrace();
			}
		} else {
			NSMeapLogger.e("Rename: null parameter");
		}
		return false;
	}

	/**
	 * Joins a directory and a name with exactly one separator, so ("/a/", "b") and ("/a", "b")
	 * both give "/a/b".
	 */
	private static String makePath(String path, String name) {
		if (path.endsWith(File.separator)) {
			return path + name;
		} else {
			return path + File.separator + name;
		}
	}

	/**
	 * Relative filepath get relative path
	 *
	 * @param filepath
	 * @return
	 */
	private static String getPathFromFilepath(String filepath) {
		// Cuts at the last '/', not File.separator, dropping the name; a path with no '/' yields
		// "", which makePath then turns into a separator followed by the name.
		int pos = filepath.lastIndexOf('/');
		if (pos != -1)
			return filepath.substring(0, pos);
		return "";
	}

	/**
	 * Create a folder
	 *
	 * @param path
	 * @param newFileName
	 * @return
	 */
	public static boolean createFolder(String path, String newFileName) {
		NSMeapLogger.d( "path :: " + path + ",name :: " + newFileName);
		File file = new File(makePath(path, newFileName));
		// An existing file or folder of that name returns false before any attempt; mkdir creates
		// one level only, so a missing parent also gives false.
		if (file.exists()) {
			return false;
		}
		return file.mkdir();
	}

	/**
	 * Delete file
	 *
	 * @param file
	 * @return
	 */
	public static boolean delete(File file) {
		// Wraps the single file in a list so both overloads share the recursive walk below.
		return delete(DataUtil.getList(new File[]{file}));
	}

	/**
	 * Delete file
	 *
	 * @param delFileList
	 * @return
	 */
	public static boolean delete(List<File> delFileList) {
		// Entries are handled in order; the first one that does not exist ends the loop with
		// false, leaving later entries untouched while earlier ones are already removed. Otherwise
		// true is returned, since the File.delete results are ignored.
		for (File file : delFileList) {
			if (!file.exists()) {
				return false;
			}
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				// A folder must be emptied before it can be removed, so each child goes through
				// the single-file overload, which recurses into subfolders.
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					delete(files[i]);
				}
			}
			// Removes the now-empty folder; for a plain file already deleted above, this repeats
			// the call.
			file.delete();
		}
		return true;
	}

	/**
	 * Copy the folder and its contents to
	 *
	 * @param sourceDir
	 *            source directory path
	 * @param targetDir
	 *            the source directory content copied to the directory path
	 * @return
	 */
	public static boolean copyDir(String sourceDir, String targetDir) {
		// False comes back only when the source path does not exist; the results of the nested
		// copies are not checked.
		boolean result = true;
		File dir = new File(sourceDir);
		if (!dir.exists()) {
			result = false;
		} else {
			// The folder's contents, not the folder itself, land in targetDir: copying /a/x to /b
			// puts /a/x/f.txt at /b/f.txt and /a/x/sub at /b/sub.
			if (dir.isDirectory()) {
				File[] filelist = dir.listFiles();
				File targetFolder = new File(targetDir);
				if (!targetFolder.exists()) {
					// mkdirs also creates missing parents, so a deep target path works here.
					targetFolder.mkdirs();
				}
				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].isDirectory()) {
						copyDir(filelist[i].getPath() + "/", targetDir + File.separator + filelist[i].getName() + "/");
					} else {
						copyFile(filelist[i].getPath(), targetDir + File.separator + filelist[i].getName());
					}
				}
			} else {
				// A plain file given as source is placed inside targetDir under its own name.
				copyFileToDir(sourceDir, targetDir);
			}
		}
		return result;
	}

	/**
	 * Streams the bytes in 1 KB chunks into newPath, creating or overwriting it; any exception,
	 * such as a missing source or an unwritable target, is printed and turns into false.
	 */
	private static boolean copyFile(String oldPath, String newPath) {
		boolean result = false;
		try {
			InputStream inStream = new FileInputStream(oldPath); // read the original file
			OutputStream outStream = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of stream, which ends the loop.
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Copy the file to the directory
	 *
	 * @param file copy of source files
	 * @param dirFullName
	 */
	public static boolean copyFileToDir(String file, String dirFullName) {
		boolean result = false;
		// The folder is made with mkdir, one level only, so its parent must already exist for the
		// copy to succeed.
		File dir = new File(dirFullName);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// The copy keeps the source's name, e.g. /a/f.txt copied to /b is written as /b/f.txt,
		// overwriting any file already there.
		String newPath = dirFullName + "/" + new File(file).getName();
		try {
			InputStream inStream = new FileInputStream(file); // read the original
			OutputStream outStream = new FileOutputStream(newPath);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			outStream.close();
			result = true;
		} catch (Exception e) {
		}
		// Any exception during the copy leaves result false with nothing logged.
		return result;
	}

	/**
	 * Determine file type
	 *
	 * @param context
	 * @param fileName file name
	 * @return
	 */
	public static int getFileIcon(Context context, String fileName) {
		int imageId = 0;
		// Each suffix category is looked up by name in the app's resources; if any array is
		// missing, an error is logged and 0 is returned instead of an icon id.
		int imagePreferences = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
		if (imagePreferences == 0) {
			NSMeapLogger.e("error-->", "Resources is not exist");
		} else {
			String[] image = context.getResources().getStringArray(imagePreferences);
			int wordPreferences = context.getResources().getIdentifier("fileSuffixWithWord", "array", context.getPackageName());
			if (wordPreferences == 0) {
				NSMeapLogger.e("error-->", "Resources is not exist");
			} else {
				String[] word = context.getResources().getStringArray(wordPreferences);
				int excelPreferences = context.getResources().getIdentifier("fileSuffixWithXls", "array", context.getPackageName());
				if (excelPreferences == 0) {
					NSMeapLogger.e("error-->", "Resources is not exist");
				} else {
					String[] excel = context.getResources().getStringArray(excelPreferences);
					int pptPreferences = context.getResources().getIdentifier("fileSuffixWithPpt", "array", context.getPackageName());
					if (pptPreferences == 0) {
						NSMeapLogger.e("error-->", "Resources is not exist");
					} else {
						String[] ppt = context.getResources().getStringArray(pptPreferences);
						int pdtPreferences = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
						if (pdtPreferences == 0) {
							NSMeapLogger.e("error-->", "Resources is not exist");
						} else {
							String[] pdf = context.getResources().getStringArray(pdtPreferences);
							int videoPreferences = context.getResources().getIdentifier("fileSuffixWithVideo", "array", context.getPackageName());
							if (videoPreferences == 0) {
								NSMeapLogger.e("error-->", "Resources is not exist");
							} else {
								String[] video = context.getResources().getStringArray(videoPreferences);
								int audioPreferences = context.getResources().getIdentifier("fileSuffixWithAudio", "array", context.getPackageName());
								if (audioPreferences == 0) {
									NSMeapLogger.e("error-->", "Resources is not exist");
								} else {
									String[] audio = context.getResources().getStringArray(audioPreferences);
									int htmlPreferences = context.getResources().getIdentifier("fileSuffixWithHtml", "array", context.getPackageName());
									if (htmlPreferences == 0) {
										NSMeapLogger.e("error-->", "Resources is not exist");
									} else {
										String[] html = context.getResources().getStringArray(htmlPreferences);
										int txtPreferences = context.getResources().getIdentifier("fileSuffixWithTxt", "array", context.getPackageName());
										if (txtPreferences == 0) {
											NSMeapLogger.e("error-->", "Resources is not exist");
										} else {
											String[] txt = context.getResources().getStringArray(txtPreferences);
											int zipPreferences = context.getResources().getIdentifier("fileSuffixWithZip", "array", context.getPackageName());
											if (zipPreferences == 0) {
												NSMeapLogger.e("error-->", "Resources is not exist");
											} else {
												String[] zip = context.getResources().getStringArray(zipPreferences);
												int apkPreferences = context.getResources().getIdentifier("fileSuffixWithApk", "array", context.getPackageName());
												if (apkPreferences == 0) {
													NSMeapLogger.e("error-->", "Resources is not exist");
												} else {
													String[] apk = context.getResources().getStringArray(apkPreferences);
													// Categories are tried in this order and the first
													// match wins, so a suffix listed in two arrays gets
													// the earlier icon; pdf, word, excel, ppt, html and
													// txt all share the text icon.
													if (NSMeapFileUtil.checkEndWithStringArray(fileName, image)) {
														imageId = R.mipmap.icon_document_type_image;// Picture
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, video)) {
														imageId = R.mipmap.icon_document_type_video;// video
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, audio)) {
														imageId = R.mipmap.icon_document_type_audio;// Audio
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, pdf)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, word)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, excel)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, ppt)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, html)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, txt)) {
														imageId = R.mipmap.icon_document_type_txt;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, zip)) {
														imageId = R.mipmap.icon_document_type_zip;// zip
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, apk)) {
														imageId = R.mipmap.icon_document_type_apk;// apk
													} else {
														// A name matching no array gets the generic icon, so
														// the result is non-zero whenever every array
														// exists.
														imageId = R.mipmap.icon_document_type_other;// Other
													}

												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return imageId;
	}

	/**
	 * Judgment file type
	 * <p>
	 * Subordinate sharing icon
	 * </p>
	 *
	 * @param context
	 * @param fileName name
	 * @return
	 */
	public static int getFileIconShare(Context context, String fileName) {
		int imageId = 0;
		// Same resource lookups and match order as getFileIcon, returning the share variant of
		// each icon; a missing array again leaves 0.
		int imagePreferences = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
		if (imagePreferences == 0) {
			NSMeapLogger.e("error-->", "Resources is not exist");
		} else {
			String[] image = context.getResources().getStringArray(imagePreferences);
			int wordPreferences = context.getResources().getIdentifier("fileSuffixWithWord", "array", context.getPackageName());
			if (wordPreferences == 0) {
				NSMeapLogger.e("error-->", "Resources is not exist");
			} else {
				String[] word = context.getResources().getStringArray(wordPreferences);
				int excelPreferences = context.getResources().getIdentifier("fileSuffixWithXls", "array", context.getPackageName());
				if (excelPreferences == 0) {
					NSMeapLogger.e("error-->", "Resources is not exist");
				} else {
					String[] excel = context.getResources().getStringArray(excelPreferences);
					int pptPreferences = context.getResources().getIdentifier("fileSuffixWithPpt", "array", context.getPackageName());
					if (pptPreferences == 0) {
						NSMeapLogger.e("error-->", "Resources is not exist");
					} else {
						String[] ppt = context.getResources().getStringArray(pptPreferences);
						int pdtPreferences = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
						if (pdtPreferences == 0) {
							NSMeapLogger.e("error-->", "Resources is not exist");
						} else {
							String[] pdf = context.getResources().getStringArray(pdtPreferences);
							int videoPreferences = context.getResources().getIdentifier("fileSuffixWithVideo", "array", context.getPackageName());
							if (videoPreferences == 0) {
								NSMeapLogger.e("error-->", "Resources is not exist");
							} else {
								String[] video = context.getResources().getStringArray(videoPreferences);
								int audioPreferences = context.getResources().getIdentifier("fileSuffixWithAudio", "array", context.getPackageName());
								if (audioPreferences == 0) {
									NSMeapLogger.e("error-->", "Resources is not exist");
								} else {
									String[] audio = context.getResources().getStringArray(audioPreferences);
									int htmlPreferences = context.getResources().getIdentifier("fileSuffixWithHtml", "array", context.getPackageName());
									if (htmlPreferences == 0) {
										NSMeapLogger.e("error-->", "Resources is not exist");
									} else {
										String[] html = context.getResources().getStringArray(htmlPreferences);
										int txtPreferences = context.getResources().getIdentifier("fileSuffixWithTxt", "array", context.getPackageName());
										if (txtPreferences == 0) {
											NSMeapLogger.e("error-->", "Resources is not exist");
										} else {
											String[] txt = context.getResources().getStringArray(txtPreferences);
											int zipPreferences = context.getResources().getIdentifier("fileSuffixWithZip", "array", context.getPackageName());
											if (zipPreferences == 0) {
												NSMeapLogger.e("error-->", "Resources is not exist");
											} else {
												String[] zip = context.getResources().getStringArray(zipPreferences);
												int apkPreferences = context.getResources().getIdentifier("fileSuffixWithApk", "array", context.getPackageName());
												if (apkPreferences == 0) {
													NSMeapLogger.e("error-->", "Resources is not exist");
												} else {
													String[] apk = context.getResources().getStringArray(apkPreferences);
													if (NSMeapFileUtil.checkEndWithStringArray(fileName, image)) {
														imageId = R.mipmap.icon_document_type_image_share;// Picture
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, video)) {
														imageId = R.mipmap.icon_document_type_video_share;// video
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, audio)) {
														imageId = R.mipmap.icon_document_type_audio_share;// Audio
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, pdf)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, word)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, excel)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, ppt)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, html)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, txt)) {
														imageId = R.mipmap.icon_document_type_txt_share;// Text type
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, zip)) {
														imageId = R.mipmap.icon_document_type_zip_share;// zip
													} else if (NSMeapFileUtil.checkEndWithStringArray(fileName, apk)) {
														imageId = R.mipmap.icon_document_type_apk_share;// apk
													} else {
														imageId = R.mipmap.icon_document_type_other_share;// Other
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return imageId;
	}

	/**
	 * Determine when
	 *
	 * @param paramDate time
	 * @return
	 */
	public static String getDuringTime(Context context, Date paramDate) {
		String ret;
		String str = "yyyy-MM-dd HH:mm:ss";
		new SimpleDateFormat(str, Locale.getDefault());
		// Today and yesterday, as DateUtil judges them from the millisecond time, map to localized
		// words; any other date is formatted with a Locale.CHINA month-day pattern whose literal
		// characters follow the month and day numbers, with no year shown.
		long time = paramDate.getTime();
		if (DateUtil.isSameDay(time)) {
			ret = context.getString(R.string.catalog_today);
		} else if (DateUtil.isYesterday(time)) {
			ret = context.getString(R.string.catalog_yesterday);
		} else {
			str = "M\u6708d\u65e5";
			ret = new SimpleDateFormat(str, Locale.CHINA).format(paramDate);
		}
		str = "yyyy-MM-dd HH:mm:ss";
		new SimpleDateFormat(str, Locale.getDefault());
		return ret;
	}

	public static String getDuringTime2(Context context, Date paramDate) {
		String pattern = "";
		String formatStr = "";
		// The format depends on how recent the date is, as DateUtil judges it: today gives "HH:mm"
		// such as "09:05", the same year gives "MM-dd" such as "03-05", and older dates give
		// "yyyy-MM-dd".
		long time = paramDate.getTime();
		if (DateUtil.isSameDay(time)) {
			formatStr = "HH:mm";
		} else if (DateUtil.isYesterday(time)) {
			// Yesterday has no format string, so the localized word is returned as is and the
			// formatting step below is skipped.
			formatStr = "";
			pattern = context.getString(R.string.catalog_yesterday);
		} else if (DateUtil.isSameYear(time)) {
			formatStr = "MM-dd";
		} else {
			formatStr = "yyyy-MM-dd";
		}
		if (!TextUtils.isEmpty(formatStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.getDefault());
			pattern = sdf.format(paramDate);
		}
		return pattern;
	}

	/**
	 * Obtain the file extension
	 *
	 * @param filename name
	 * @return File suffix name
	 */
	public static String getExtensionName(String filename) {
		// Null or empty input is returned unchanged.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// The text after the last dot is the extension, e.g. "a.tar.gz" gives "gz"; with no
			// dot or a trailing dot, as in "readme" or "a.", the whole name comes back.
			if ((dot > -1) && (dot < (filename.length() - 1))) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	/**
	 * Remove the extension from the file name
	 *
	 * @param filename name
	 * @return File name without extension
	 */
	public static String getFileNameNoExtension(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			// Any dot counts, even a trailing or leading one: "a.tar.gz" gives "a.tar", "a." gives
			// "a" and ".nomedia" gives ""; a name with no dot is returned unchanged.
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

}
