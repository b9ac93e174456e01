/*
 * Maps URLs and serial numbers to File paths under a directory resolved by
 * FileHelper.getFileSavePath, which the constructors create. Paths are joined by plain
 * concatenation, so the directory string must end in a separator.
 */
package com.renvarel.piaoshu.common.imageloader;

import android.content.Context;

import java.io.File;

public class FileCache {
	private String cacheDir;
	private Context context;
	/**
	 * 使用默认的 image 目录作为缓存目录
	 */
	public FileCache(Context context) {
		this.context = context;
		cacheDir = getCacheDir();
		FileHelper.createDirectory(cacheDir);
	}
	
	public FileCache(Context context, String modulePackageName) {
		this.context = context;
		cacheDir = getCacheDir(modulePackageName);
		FileHelper.createDirectory(cacheDir);
	}
	
	public String getCacheDir() {
		return FileHelper.getFileSavePath(context, "image");
	}
	
	public String getCacheDir(String modulePackageName) {
		return FileHelper.getFileSavePath(context,  modulePackageName);
	}
	

	public File getFile(String url) {
		// Names the file after url.hashCode(), e.g. "a" gives "97"; URLs with equal hash codes
		// share one file.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir + filename);
	}

	/**
	 * 清空缓存
	 */
	public void clear() {
		FileHelper.deleteDirectory(cacheDir);
	}
	
	public File getVoiceFile(String serialNumber) {
		String filename = serialNumber + ".amr";
		// Uses the default image directory even when this cache was built for a module directory.
		return new File(getCacheDir() + filename);
	}
	
	public String getVoicePath(String serialNumber) {
		return getVoiceFile(serialNumber).getAbsolutePath();
	}
	
	public void deleteVoiceFile(String serialNumber) {
		FileHelper.deleteDirectory(getVoicePath(serialNumber));
	}
}
