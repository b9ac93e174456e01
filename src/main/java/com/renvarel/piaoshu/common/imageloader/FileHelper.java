/*
 * Builds cache directory paths and creates directories or deletes them recursively.
 */
package com.renvarel.piaoshu.common.imageloader;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件目录的创建、删除与路径
 */
public class FileHelper {

	/**
	 * 应用缓存目录下名为name的目录路径，以"/"结尾
	 */
	public static String getFileSavePath(Context context, String name) {
		// Prefers the external cache directory and uses the internal one when it is null; for name
		// "img" the result is the cache root path followed by "/img/".
		File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return root.getAbsolutePath() + File.separator + name + File.separator;
	}

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// Returns true when the directory already exists, so a repeated call does not report
		// failure.
		return dir.exists() || dir.mkdirs();
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		// Children are deleted first because File.delete removes only an empty directory; if a
		// child remains, the final delete returns false.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete();
	}
}
