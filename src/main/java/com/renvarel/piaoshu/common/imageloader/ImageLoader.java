/*
 * Pairs an in-memory cache with a file cache named after the module given at construction.
 */
package com.renvarel.piaoshu.common.imageloader;

import android.content.Context;

/**
 * 图片缓存：内存缓存加moduleName目录下的文件缓存（图片显示已改用Picasso）
 */
public class ImageLoader {

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;

	public ImageLoader(Context context, String moduleName) {
		fileCache = new FileCache(context, moduleName);
	}
}
