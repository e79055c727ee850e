package com.alritro.meap.core.common;

import com.alritro.meap.core.util.NSMeapLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压
 */
public final class ZipUtil {

	private ZipUtil() {
	}

	/** 把 zip 解压到 toPath 目录，成功返回 true */
	public static boolean unZipResourcePackage(String zipPath, String toPath) {
		File target = new File(toPath);
		try {
			// The trailing separator stops a sibling such as "out2" from passing the prefix test
			// for "out".
			String root = target.getCanonicalPath() + File.separator;
			ZipFile zip = new ZipFile(zipPath);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					File file = new File(target, entry.getName());
					// An entry whose resolved path leaves the target, for example through "..",
					// aborts the whole unzip. Files written before it stay on disk.
					if (!file.getCanonicalPath().startsWith(root)) {
						throw new IOException("entry outside target: " + entry.getName());
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					// Parent folders are created here because an archive need not list its
					// directories as separate entries.
					file.getParentFile().mkdirs();
					NSMeapFileUtil.copyAndClose(zip.getInputStream(entry), new FileOutputStream(file));
				}
			} finally {
				zip.close();
			}
			return true;
		} catch (IOException e) {
			NSMeapLogger.e("unzip " + zipPath + " failed: " + e);
			return false;
		}
	}

	/** 把目录（或文件）压缩为同目录下的 名字.zip，失败或不存在时返回 null */
	public static File zip(String path) {
		File source = new File(path);
		if (!source.exists()) {
			return null;
		}
		// The archive is written next to the source and replaces any file of the same name.
		File zipFile = new File(source.getParentFile(), source.getName() + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				// A directory's own name is left out, so its entries are relative to its contents.
				// A single file becomes one entry named after it.
				add(out, source, source.isDirectory() ? "" : source.getName());
			} finally {
				out.close();
			}
			return zipFile;
		} catch (IOException e) {
			NSMeapLogger.e("zip " + path + " failed: " + e);
			return null;
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// A directory that cannot be listed is skipped without error. Empty directories
			// produce no entry at all.
			if (children == null) {
				return;
			}
			for (File child : children) {
				// Zip entry names always use "/", whatever the platform separator is.
				add(out, child, name.length() == 0 ? child.getName() : name + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		try {
			NSMeapFileUtil.copyStream(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}
}
