/*
 * Holds decoded bitmaps by key in an LruCache whose capacity and entry sizes are both counted in
 * kilobytes, so the least recently used bitmaps are evicted once the total passes the limit.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/** A memory cache of downloaded images, sized as a share of the app's memory. */
public class ImageCache {

	public static class ImageCacheParams {
		int memCacheSize = 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
		}

		public void setMemCacheSizePercent(float percent) {
			// percent is a fraction of the heap limit, not 0 to 100: 0.25 with a 64 MB maximum
			// gives 0.25 × 67108864 / 1024 = 16384 KB.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	Bitmap get(String key) {
		return memoryCache.get(key);
	}

	void put(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	void clear() {
		memoryCache.evictAll();
	}
}
