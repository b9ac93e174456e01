/*
 * Builds paths under a "piaoshu" folder at the root of external storage, creating folders on
 * demand, and reports mount state and free space. getfile goes through getFileFolder, so its
 * folder exists afterwards, while fileIsExists only checks and creates nothing.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储上的应用目录
 */
public class SDCardUtils {

	public static boolean isSDCardEnable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 应用数据目录，以"/"结尾 */
	public static String getAppDataPath() {
		// The trailing "/" lets callers append a folder name directly, so "docs" gives
		// ".../piaoshu/docs".
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/piaoshu/";
	}

	/** 应用数据目录下的文件夹，不存在时创建 */
	public static String getFileFolder(String name) {
		File folder = new File(getAppDataPath() + name);
		// The path is returned whatever mkdirs reports, and it reports false when the folder
		// already exists.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	public static File getfile(String dir, String name) {
		return new File(getFileFolder(dir), name);
	}

	public static boolean fileIsExists(String dir, String name) {
		return new File(getAppDataPath() + dir, name).exists();
	}

	/** 外部存储的可用空间（字节） */
	public static long getSDCardAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/** 图片缓存目录 */
	public static File getImageCachePath(Context context) {
		File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
				: context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}
}
