package com.welnorel.promoviemaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Base of the screens that show video thumbnails: keeps the thumbnails in one memory cache, keyed
 * by the video's path, shared by every screen.
 */
public class CacheActivity extends Activity {

	/** Sized in kilobytes: an eighth of the memory the VM may use. */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
}
