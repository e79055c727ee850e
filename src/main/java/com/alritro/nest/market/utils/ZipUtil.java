package com.alritro.nest.market.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩与解压：把目录打成同名 .zip，把 zip 包解到目标目录
 */
public class ZipUtil {

	/**
	 * 把路径下的目录（或文件）压缩成 path + ".zip"；路径不存在或压缩失败时返回 null
	 */
	public static File zip(String path) {
		if (path == null) {
			return null;
		}
		File source = new File(path);
		if (!source.exists()) {
			return null;
		}
		File zipFile = new File(path + ".zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				addEntry(out, source, source.getName());
			} finally {
				out.close();
			}
			return zipFile;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addEntry(out, child, name + "/" + child.getName());
				}
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
		}
		out.closeEntry();
	}

	/**
	 * 把 zip 包解压到目标目录，成功返回 true
	 */
	public static boolean unZipResourcePackage(String zipPath, String targetPath) {
		File target = new File(targetPath);
		target.mkdirs();
		try {
			String canonicalTarget = target.getCanonicalPath() + File.separator;
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File file = new File(target, entry.getName());
					if (!file.getCanonicalPath().startsWith(canonicalTarget)) {
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						try {
							copy(in, out);
						} finally {
							out.close();
						}
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
