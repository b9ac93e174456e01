/*
 * Keeps Bitmaps under string ids, bounded by estimated bytes rather than entry count. The map is
 * in access order, so iteration starts at the least recently used entry; put adds to a running
 * byte total and checkSize drops entries from the front until the total fits the limit.
 */
package com.renvarel.piaoshu.common.imageloader;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private static final String TAG = "MemoryCache";
	private Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory in bytes

	public MemoryCache() {
		// use 10% of available heap size
		setLimit(Runtime.getRuntime().maxMemory() / 10);
	}

	public void setLimit(long new_limit) {
		limit = new_limit;
	}

	public Bitmap get(String id) {
		try {
			if (!memoryCache.containsKey(id)) {
				return null;
			}
			// NullPointerException sometimes happen here
			return memoryCache.get(id);
		} catch (NullPointerException ex) {
			return null;
		}
	}

	public void put(String id, Bitmap bitmap) {
		try {
			if (memoryCache.containsKey(id)) {
				// Replacing an id first subtracts the old bitmap's size so the total stays the sum
				// of what the map holds.
				size -= getSizeInBytes(memoryCache.get(id));
			}
			memoryCache.put(id, bitmap);
			size += getSizeInBytes(bitmap);
			checkSize();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void checkSize() {
		Log.i(TAG, "cache size=" + size + " length=" + memoryCache.size());
		if (size > limit) {
			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, Bitmap>> iter = memoryCache.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				// Eviction can remove the entry just added: with limit 100, A=60 then B=50 gives
				// 110, A goes and 50 remains; one bitmap above the limit empties the map.
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				if (size <= limit) {
					break;
				}
			}
		}
	}

	public void clear() {
		memoryCache.clear();
		size = 0;
	}
	
	public long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null){
			return 0;
		}					
		// Row stride times height, e.g. 400 bytes per row × 100 rows = 40,000; a null bitmap
		// counts as 0.
		return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
